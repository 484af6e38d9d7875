/*
 * Drives a store button through three displayed states: idle with get, free or retry text (state
 * 0), downloading with a progress fill (state 1), and downloaded with apply text (state 2).
 * Binding calls set the resource's type, URL, id and version. refreshState then derives the state
 * from the download manager's task for that URL or its preset URL, and from the local copy read
 * through LocalResManager. While attached, it listens to download callbacks, ResChangeEvent and
 * reward results, and reruns refreshState for its own resource. A click applies a local copy,
 * shows an update dialog, opens the reward dialog or enqueues the download; a successful reward
 * also starts the download.
 */
package com.velvoro.module.store.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.green.download.DLDownLoadManager;
import com.green.download.DownloadListener;
import com.green.download.NetworkChecker;
import com.green.progressroundbutton.AnimDownloadProgressButton;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.RewardManager;
import com.velvoro.module.store.ResDownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.AdManager;
import unnamed.ActivityStack;
import unnamed.ApplyRequestEvent;
import unnamed.DownloadTask;
import unnamed.FontUtils;
import unnamed.PackageEvent;
import unnamed.PresetResources;
import unnamed.ResChangeEvent;
import unnamed.ResourceItem;
import unnamed.StatsReporter;

public class StoreDownloadButton extends AnimDownloadProgressButton implements View.OnClickListener, DownloadListener,
        RewardManager.OnRewardListener {
    public static abstract interface ApplyListener {
        /**
         * 是否已经处理过applay事件, 未处理的话自动启动一次apply逻辑
         *
         * @return true=已处理无需apply
         */
        boolean shouldSkipApply();
    }


    /**
     * Colour scheme used by applyButtonStyle and applyDownloadingStyle; a value other than 1, 2 or
     * 3 leaves the colours as they were.
     */
    private int buttonStyle = 2;

    private LocalResManager.ResType resType;

    /**
     * Value 1 forces style 2 and selects the detail stats event names. It also selects the
     * PackageEvent on completion and the ad report in startDownload; other values use the plain
     * shop event names.
     */
    private int applyFrom;//在哪里apply
    private ApplyListener applyListener;

    /**
     * Set only by bindDownloadedItem and cleared by bindResource; while it is set, a click applies
     * at once, before the version and network checks.
     */
    private ResourceItem resourceItem;
    /**
     * Local copies cached by refreshState(true); only the one matching resType is ever set, and
     * any non-null one means the apply state.
     */
    private StickerEntity stickerItem;
    private FilterEntity filterEntity;
    private ResourceRecord resourceRecord;

    private String resourceId;
    private String downloadUrl;
    /**
     * Compared against the app's per-type integer resource in isVersionOutdated.
     */
    private int resourceVersion;

    /**
     * Any blank text is replaced with its string resource by refreshButtonTexts.
     */
    private String applyText;//应用按钮
    private String getBtnText; //需要激励获取时的按钮文字
    private String freeText;   //无需激励时的按钮文字
    private String retryText;  //重试按钮 "下载重试"

    private boolean hasResource; //是否直接绑定了已下载的资源

    /**
     * When true and the id has not been rewarded yet, idle shows getBtnText and a click opens the
     * reward dialog instead of downloading.
     */
    private boolean rewardRequired;
    private String bannerUrl;

    private String pageName;

    /**
     * Both dialogs are created on first need and then reused.
     */
    private VersionUpdateDialog updateDialog;
    private RewardGuideDialog rewardGuideDialog;

    public StoreDownloadButton(Context context) {
        this(context, null);
    }

    public StoreDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // buttonStyle already holds 2 here, because field initializers run after super() returns,
        // so the idle colours are in place before any bind call.
        applyButtonStyle();
        setOnClickListener(this);

        getTextPaint().setTypeface(FontUtils.getTypeface());
    }

    /**
     * 设置应用来源
     *
     * @param fromWhere 应用来源
     */
    public void setApplyFrom(int fromWhere) {
        setApplyFromAndListener(fromWhere, null);
    }

    /**
     * 设置应用来源
     *
     * @param fromWhere 应用来源, 为1时按钮使用样式2
     * @param listener  回调在需要进行apply时,确认是否由当前组件进行apply,而非来源组件
     */
    public void setApplyFromAndListener(int fromWhere, ApplyListener listener) {
        applyFrom = fromWhere;
        applyListener = listener;
        // A source of 1 always ends with style 2, replacing any earlier setButtonStyle value.
        if (fromWhere == 1) {
            setButtonStyle(2);
        }
    }

    /**
     * 设置资源是否需要激励获取,默认不需要.
     *
     * @param rewardRequired 是否需要激励获取资源
     * @param bannerUrl      激励引导弹窗中显示的banner
     */
    public void bindFree(boolean rewardRequired, String bannerUrl) {
        this.rewardRequired = rewardRequired;
        this.bannerUrl = bannerUrl;
        // false reuses the cached local copy, so storage is not read again; in idle this only
        // switches between the get text and the free text.
        refreshState(false);
    }

    /**
     * 设置按钮的样式（未填色状态和已经填色状态），默认为2
     *
     * @param buttonStyle <ul>
     *                    <li>1: 若要在背景呈白色的列表使用，请用此值</li>
     *                    <li>2: 默认</li>
     *                    <li>3: 若要在背景呈f6f6f6的列表使用，请用此值</li>
     *                    </ul>
     */
    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
        applyButtonStyle();
    }

    /**
     * 设置为 未填色态 样式的按钮
     */
    private void applyButtonStyle() {
        // The border colour is shared by all styles; only the second colour, the cover colour and
        // the text colour vary by style.
        setProgressBtnBackgroundColor(getResources().getColor(R.color.download_btn_border));
        switch (buttonStyle) {
            case 1:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
                invalidate();
                break;
            case 2:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_sameborder));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                setTextColor(getResources().getColor(R.color.download_btn_text_white));
                invalidate();
                break;
            case 3:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_f6f6f6));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_f6f6f6));
                setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
                invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * 设置为 填色态 样式的按钮(下载中使用)
     */
    private void applyDownloadingStyle() {
        setProgressBtnBackgroundColor(getResources().getColor(R.color.download_btn_border));
        // Unlike the idle style, the text colour is the same for every style, and styles 1 and 2
        // share one fill.
        setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
        //根据不同的样式分别使用不同的填色
        switch (buttonStyle) {
            case 1:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                invalidate();
                break;
            case 2:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                invalidate();
                break;
            case 3:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_f6f6f6));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_f6f6f6));
                invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * 关联需要显示下载进度的资源
     *
     * @param resType    监听的资源类型
     * @param resourceId 该资源的ID
     */
    public void bindResource(LocalResManager.ResType resType, String downloadUrl, String resourceId, int version) {
        this.hasResource = false;
        // Clearing the directly bound item keeps a reused button from holding an apply state left
        // by bindDownloadedItem.
        this.resourceItem = null;
        this.resType = resType;
        this.downloadUrl = downloadUrl;
        this.resourceId = resourceId;
        this.resourceVersion = version;

        refreshButtonTexts();
        // true forces the local copy to be read for the newly bound id.
        refreshState(true);
    }

    public void setStaticsPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * 直接关联（本地已经有的）资源下载成功的状态到按钮状态（按钮显示应用文字）
     *
     * @param resType      资源类型
     * @param resourceItem 已下载的资源
     */
    public void bindDownloadedItem(LocalResManager.ResType resType, ResourceItem resourceItem) {
        this.resType = resType;

        this.hasResource = true;
        this.resourceItem = resourceItem;
        this.resourceId = resourceItem.getId();

        // Makes sure applyText is not blank before it is shown.
        refreshButtonTexts();
        // No task or storage lookup: the passed item is taken as downloaded, so state 2 is set
        // directly.
        setState(2);
        setCurrentText(applyText);
    }

    /**
     * 设置已有文件时的文字内容
     */
    public void setBtnApplyStr(String applyStr) {
        // The displayed text is not changed here; the new value shows from the next state update,
        // and a blank value falls back to the default.
        applyText = applyStr;
        refreshButtonTexts();
    }

    /**
     * 设置需要激励获取资源且尚未获得时的文字内容
     */
    public void setBtnGetStr(String getStr) {
        // As with setBtnApplyStr, the text shows from the next state update.
        getBtnText = getStr;
        refreshButtonTexts();
    }

    /**
     * 设置无需激励获取资源时的文字内容
     */
    public void setBtnFreeStr(String freeStr) {
        freeText = freeStr;
        refreshButtonTexts();
    }

    private void refreshButtonTexts() {
        // Only blank texts are filled, so texts set earlier survive later calls.
        applyText = TextUtils.isEmpty(applyText) ? getResources().getString(R.string.store_download_btn_1) : applyText;
        getBtnText = TextUtils.isEmpty(getBtnText) ? getResources().getString(R.string.store_download_btn_2) : getBtnText;
        freeText = TextUtils.isEmpty(freeText) ? getResources().getString(R.string.store_download_btn_3) : freeText;
        retryText = TextUtils.isEmpty(retryText) ? getResources().getString(R.string.store_download_btn_5) : retryText;
    }

    /**
     * true re-reads the local copy from LocalResManager; false reuses the cached fields.
     * Precedence is: a downloaded local copy, then no task (or one that completed), then a running
     * task, then a stopped or failed task, which shows retry.
     */
    private void refreshState(boolean priorInit) {
        // Tasks are looked up by a hashed name of the URL, not by the URL itself.
        String hashedUrl = ResDownloadManager.toHashedName(downloadUrl);
        DownloadTask task = DLDownLoadManager.getInstance().getTask(hashedUrl);
        //若未找到下载任务,尝试匹配预设资源
        if (task == null) {
            // A preset resource is found by id under its own URL; the second lookup is skipped
            // when its hashed name is null.
            String presetUrl = PresetResources.getPresetUrl(resourceId);
            hashedUrl = ResDownloadManager.toHashedName(presetUrl);
            if (hashedUrl != null) {
                task = DLDownLoadManager.getInstance().getTask(hashedUrl);
            }
        }
        // A task that ended with its whole file succeeded. Once that copy is gone (deleted by the
        // user), the resource is offered again rather than as a failed download to retry.
        if (task != null && !task.isRunning() && task.getTotalSize() > 0 && task.getDownloadedSize() >= task.getTotalSize()) {
            // For example, a task stopped at 2048 of 2048 bytes is dropped here, while one stopped
            // at 1024 of 2048 stays and shows retry; a total of 0 never counts as complete.
            task = null;
        }
        if (priorInit) {
            // Only the field for the current resType is read; the others are cleared, as they may
            // hold a resource of another type bound before. Records that are not downloaded are
            // dropped so they never show the apply state.
            stickerItem = null;
            filterEntity = null;
            resourceRecord = null;
            if (resType == LocalResManager.ResType.STICKER) {
                stickerItem = LocalResManager.getInstance().getSticker(resourceId);
                if (stickerItem != null && !stickerItem.getResource().isValid()) {
                    stickerItem = null;
                }
            } else if (resType == LocalResManager.ResType.FILTER) {
                filterEntity = LocalResManager.getInstance().getFilter(resourceId);
                if (filterEntity != null && !filterEntity.getResource().isValid()) {
                    filterEntity = null;
                }
            } else if (resType == LocalResManager.ResType.TEMPLATE) {
                resourceRecord = LocalResManager.getInstance().getTemplate(resourceId);
                if (resourceRecord != null && !resourceRecord.getResource().isValid()) {
                    resourceRecord = null;
                }
            }
        }
        //已有一份已下载好的该资源
        if (stickerItem != null || filterEntity != null || resourceRecord != null) {
            // A valid local copy takes precedence even while a task for the same resource is still
            // listed.
            applyButtonStyle();
            setState(2);
            setCurrentText(applyText);
        } else if (task == null) {//并未检索到下载任务
            applyButtonStyle();
            setState(0);
            //需要激励获取且尚未获得的资源使用获取文字
            if ((rewardRequired && !RewardManager.getInstance().isRewardedPkg(resourceId))) {
                setCurrentText(getBtnText);
            } else {
                setCurrentText(freeText);
            }
        } else {//已有下载任务,设置状态
            // The progress comes from byte sizes here and no text is set; onProgress supplies the
            // percent text.
            if (task.isRunning()) {
                applyDownloadingStyle();
                setState(1);
                // Percent in 0..100, e.g. 512 of 2048 bytes gives 25.0; 0 while the total is unknown.
                float progress = task.getTotalSize() > 0 ? task.getDownloadedSize() * 100.0F / task.getTotalSize() : 0;
                setProgress(progress);
            } else {
                // The task stopped or failed with bytes still outstanding.
                applyButtonStyle();
                setState(0);
                setCurrentText(retryText);
            }
        }
    }

    @Override
	protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach registers with all three sources and each detach removes it, so callbacks
        // arrive only while the view is in a window.
        ResDownloadManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        RewardManager.getInstance().addListener(this);
    }

    @Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        RewardManager.getInstance().removeListener(this);
    }

    /** 资源发生变化事件 **/
    @Subscribe
    public void onEvent(ResChangeEvent e) {
        // TextUtils.equals treats two nulls as equal, so the explicit null check keeps an event
        // without an id from matching a button whose resourceId is null.
        if (e.resourceId != null && TextUtils.equals(e.resourceId, resourceId)) {
            refreshState(true);
        }
    }

    @Override
    public void onConnecting(DownloadTask task) {
        // Ignores any task whose URL is neither this resource's download URL nor its preset URL.
        if (!matchesTask(task)) {
            return;
        }
        // Restyles only; the state itself changes on the next progress callback or refresh.
        applyDownloadingStyle();
    }

    @Override
    public void onStart(DownloadTask task) {
        if (!matchesTask(task)) {
            return;
        }
        applyDownloadingStyle();
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        if (!matchesTask(task)) {
            return;
        }

        // Enters state 1 and its styling if needed; the reported value then replaces the
        // size-based percent, so 42 shows a 42% fill and the text "42%".
        refreshState(false);

        setProgress(progress);
        setCurrentText(progress + "%");
    }

    @Override
    public void onCancel(DownloadTask task) {
        if (!matchesTask(task)) {
            return;
        }
        // The task has stopped, so the button shows retry, or the idle text if the task had
        // finished.
        refreshState(false);
    }

    @Override
    public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
        if (!matchesTask(task)) {
            return;
        }
        refreshState(false);
    }

    @Override
    public void onComplete(DownloadTask task, int elapsedMillis) {
        if (!matchesTask(task)) {
            return;
        }

        // true re-reads storage; the finished task now counts as absent, so the apply state
        // appears only once the local copy is valid.
        refreshState(true);

        if (applyFrom == 1) {
            EventBus.getDefault().post(new PackageEvent(resourceId));
        }
    }

    private boolean matchesTask(DownloadTask task) {
        // A task without a URL can match nothing.
        if (task == null || task.getUrl() == null) {
            return false;
        }
        //自带资源判定
        if (PresetResources.matchesPreset(resourceId, task.getUrl())) {
            return true;
        }
        //若下载任务与用户下载资源URL匹配
        if (TextUtils.equals(task.getUrl(), downloadUrl)) {
            return true;
        }
        return false;
    }

    @Override
	public void onClick(View view) {
        if (resourceItem != null) {//直接绑定的下载完成状态的资源
            applyResource(true);
            return;
        }
        // Checked after a directly bound item but before cached copies, so an outdated resource
        // shows the update dialog instead of being applied or downloaded.
        if (isVersionOutdated()) {
            if (updateDialog == null) {
                updateDialog = new VersionUpdateDialog(getContext());
            }
            // Showing only when the dialog is not already visible keeps repeated taps from opening
            // it twice.
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
            return;
        }
        //若地址关联已下载的资源 默认走应用逻辑
        if (this.filterEntity != null || stickerItem != null || resourceRecord != null) {
            applyResource(true);
        } else {
            //未下载或下载出错
            boolean hasNetwork = NetworkChecker.isNetworkAvailable(getContext());
            if (hasNetwork) {
                //若需要激励广告,准备激励广告或执行观看
                if ((rewardRequired && !RewardManager.getInstance().isRewardedPkg(resourceId))) {
                    // The reward offer is logged here, and logDownloadClick is skipped because no
                    // download starts yet.
                    StatsReporter.event("video_get_c").put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName).put("eb_key2", resourceId).send();
                    showVideoDialog();
                    return;
                }
                startDownload();
                logDownloadClick();
            } else {//获取资源失败的提示
                Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                // Nothing downloads without network, yet the tap still counts as a download click
                // unless a reward is still owed.
                if (!rewardRequired || RewardManager.getInstance().isRewardedPkg(resourceId)) {
                    logDownloadClick();
                }
            }
        }
    }

    private void logDownloadClick() {
        // The event name depends on applyFrom, and eb_key2 always carries the resource id.
        if (applyFrom == 1) {
            StatsReporter.event("shop_detail_download_c").put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName).put("eb_key2", resourceId).send();
        } else {
            StatsReporter.event("shop_download_c").put("eb_key1", pageName == null ? "unknown" : pageName).put("eb_key2", resourceId).send();
        }
    }

    private void showVideoDialog() {
        final Activity activity = ActivityStack.getTopActivity();
        // The dialog and the reward requests need a live top activity; without one the tap does
        // nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog and its callback are built once; later calls only show the same dialog again.
        if (rewardGuideDialog == null) {
            rewardGuideDialog = new RewardGuideDialog(getContext());
            rewardGuideDialog.setCallback(new RewardGuideDialog.Callback() {
                @Override
                public void onShown() {
                    StatsReporter.event("video_detail_s").put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName).put("eb_key2", resourceId).send();
                }

                @Override
                public void onDismissed(boolean skipBtn) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (!skipBtn) {
                        StatsReporter.event("video_detail_yes_c").put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName).put("eb_key2", resourceId).send();

                        // onRewardResult starts the download once a successful result for this id
                        // arrives.
                        RewardManager.getInstance().requestRewardForPkg(activity, resourceId);
                    }
                }
            });
        }
        if (!rewardGuideDialog.isShowing()) {
            rewardGuideDialog.show();
        }
        // The banner load and the reward request run on every call, even when the dialog was
        // already showing.
        rewardGuideDialog.loadBanner(bannerUrl);
        RewardManager.getInstance().requestReward(activity);
    }

    @Override
    public void onRewardResult(String id, boolean isSuccessful) {
        // Results for other ids and failed results are ignored, and the button stays idle so the
        // user can tap again.
        if (!TextUtils.equals(id, resourceId)) {
            return;
        }
        if (!isSuccessful) {
            return;
        }
        startDownload();
    }

    private void startDownload() {
        // Only the idle state (0) can start a download, so a second tap or a late reward result
        // cannot enqueue twice.
        if (getState() != 0) {
            return;
        }

        String hashedUrl = ResDownloadManager.toHashedName(downloadUrl);
        DownloadTask task = DLDownLoadManager.getInstance().getTask(hashedUrl);
        //若未找到下载任务,尝试匹配预设资源
        if (task == null) {
            String presetUrl = PresetResources.getPresetUrl(resourceId);
            hashedUrl = ResDownloadManager.toHashedName(presetUrl);
            if (hashedUrl != null) {
                task = DLDownLoadManager.getInstance().getTask(hashedUrl);
            }
        }

        // Enqueues only when no task is running, and moves the button to 0% at once, before any
        // download callback.
        if (task == null || !task.isRunning()) {
            ResDownloadManager.getInstance().enqueueDownload(resType, downloadUrl, resourceId, null);
            applyDownloadingStyle();
            setState(1);
            setProgress(0.0F);
            setCurrentText("0%");
        }

        // Reported even when a running task meant nothing was enqueued.
        if (applyFrom == 1) {
            AdManager.getInstance().report(1090);
        }
    }

    private void applyResource(boolean fromUser) {
        // Only user taps consult the listener; the public applyResource() always posts the event.
        if (fromUser && applyListener != null && applyListener.shouldSkipApply()) {
            return;
        }
        // Applying is done elsewhere: subscribers receive the source, type and id in this event.
        EventBus.getDefault().post(new ApplyRequestEvent(applyFrom, resType, resourceId));

        if (applyFrom == 1) {
            StatsReporter.event("shop_detail_apply_c").put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName).put("eb_key2", resourceId).send();
        } else {
            StatsReporter.event("shop_apply_c").put("eb_key1", pageName == null ? "unknown" : pageName).put("eb_key2", resourceId).send();
        }
    }

    public void applyResource() {
        applyResource(false);
    }

    private boolean isVersionOutdated() {
        // For example, a sticker of version 3 with sticker_version 2 is outdated, and equal
        // versions pass; any other resType, or null, is never outdated.
        if (resType == LocalResManager.ResType.STICKER) {
            int curVersion = getResources().getInteger(R.integer.sticker_version);
            if (resourceVersion > curVersion) {
                return true;
            }
        } else if (resType == LocalResManager.ResType.FILTER) {
            int curVersion = getResources().getInteger(R.integer.filter_version);
            if (resourceVersion > curVersion) {
                return true;
            }
        } else if (resType == LocalResManager.ResType.TEMPLATE) {
            int curVersion = getResources().getInteger(R.integer.template_version);
            if (resourceVersion > curVersion) {
                return true;
            }
        }
        return false;
    }
}
