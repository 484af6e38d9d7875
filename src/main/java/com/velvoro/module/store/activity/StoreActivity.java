/*
 * Hosts a tabbed material store whose pages come from ShopDataManager data, parsed by
 * StoreDataParser.initTabs into storeItems and shown through StorePagerAdapter in a ViewPager with
 * a TabPageIndicator. onCreate registers the activity on EventBus and as a ShopDataManager
 * listener, and onDestroy removes both. Data callbacks rebuild the pages. An ApplyRequestEvent is
 * routed by the entry type taken from the intent: it may open the gallery, finish the store, or
 * compare a template's picture count with the selected media. launchStore builds the intent
 * extras, sometimes behind an ad, while a PageStayTimer and stats events follow the visible tab
 * under statPageTag.
 */
package com.velvoro.module.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.green.base.BaseActivity;
import com.green.download.NetworkChecker;
import com.green.utils.DensityUtils;
import com.green.utils.SpanUtils;
import com.velvoro.module.camera.view.LongTimeLoadingView;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ShopDataManager;
import com.velvoro.module.store.bean.StoreGroupBean;
import com.velvoro.module.store.view.StoreEmptyContentView;
import com.velvoro.module.store.view.TabPageIndicator;
import com.velvoro.module.template.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import photo.editor.pro.selfie.R;

import unnamed.ActionWithAd;
import unnamed.ActivityStack;
import unnamed.AdManager;
import unnamed.AlertDialogBuilder;
import unnamed.ApplyRequestEvent;
import unnamed.ButtonCallback;
import unnamed.DataLoader;
import unnamed.EventTracker;
import unnamed.FontUtils;
import unnamed.EditSavedEvent;
import unnamed.PageStayTimer;
import unnamed.ResourceList;
import unnamed.SizeUtils;
import unnamed.StatsReporter;
import unnamed.StorePagerAdapter;

//素材商店
public class StoreActivity extends BaseActivity implements DataLoader.Callback<ResourceList>, StoreEmptyContentView.OnTryAgainListener {

    /**
     * Sent and compared only by ordinal, so enterType holds one of these ordinals; HOME (0) is
     * used when the extra is missing.
     */
    public enum EnterStoreType {HOME, EDIT, EDIT_FROM_NORMAL, EDIT_FROM_COLLAGE, EDIT_FROM_TEMPLATE}

    private static final String TAG = "com.velvoro.module.store.activity.StoreActivity";

    /**
     * Shared by every instance: it counts stores created and not yet destroyed, and onEvent uses
     * it so that a paused store ignores apply requests while another store exists.
     */
    private static int instanceCount = 0;

    private TabPageIndicator tabIndicator;
    private LongTimeLoadingView loadingView;
    private StoreEmptyContentView emptyContentView;
    private ViewPager viewPager;
    private View topBar;

    /**
     * Filled in place by StoreDataParser.initTabs; the same list object is handed to each new
     * adapter, and its size decides between the empty view and the pages.
     */
    private List<StoreGroupBean> storeItems = new ArrayList<>();

    /**
     * Requested tab type from the launch intent, turned into a page index by selectInitialTab.
     */
    private int enterTabType;
    private int enterType;

    /**
     * True between onPause and onResume; read by onEvent together with instanceCount.
     */
    private boolean paused;

    /**
     * One timer for the tab on screen; it is replaced on a tab change and stopped and started with
     * pause and resume.
     */
    private PageStayTimer pageStayTimer;
    /**
     * Stays "shop" until a first page title is known, then becomes "shop_" plus that title;
     * getPageName returns it and the stats events carry it.
     */
    private String statPageTag = "shop";
    /**
     * Media chosen before entering the store; its size is compared with a template's picture
     * count, and a freshly saved edit is inserted at its front.
     */
    private ArrayList<MediaBean> selectedPaths = new ArrayList<>();
    /**
     * Kept so that an older notice dialog can be dismissed before a new one is shown, and so that
     * onDestroy can dismiss it.
     */
    private AlertDialogBuilder noticeDialog;
    private AlertDialogBuilder templateDialog;

    //eventbus 注册
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount = instanceCount + 1;
        setContentView(R.layout.activity_store);
        // Registration happens before the intent check, so the early finish below still pairs with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);

        if (getIntent() == null) {
            finish();
            return;
        }

        // Without extras the store behaves as entered from HOME and aims at tab type 0.
        enterType = getIntent().getIntExtra("EnterStoreType", EnterStoreType.HOME.ordinal());
        enterTabType = getIntent().getIntExtra("EnterTabType", 0);
        ArrayList<MediaBean> paths = getIntent().getParcelableArrayListExtra("select_path_list");
        if (paths != null) {
            selectedPaths = paths;
        }

        //先tab 数据初始化
        StoreDataParser.initTabs(storeItems, ShopDataManager.getInstance().getData());
        initViews();

        //强制刷新
        ShopDataManager.getInstance().refresh();
        // From here on, results reach the activity through onDataLoaded and onError.
        ShopDataManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clamped so that the shared count never goes below zero.
        instanceCount = instanceCount - 1;
        if (instanceCount < 0) {
            instanceCount = 0;
        }
        // A dialog may be attached to another top activity, so its dismissal is guarded and any
        // exception is only printed.
        try {
            if (noticeDialog != null && noticeDialog.isShowing()){
                noticeDialog.dismiss();
            }
            noticeDialog = null;

            if (templateDialog != null && templateDialog.isShowing()){
                templateDialog.dismiss();
            }
            templateDialog = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Drops the listener and the subscription so that neither calls into this activity after
        // it is destroyed.
        ShopDataManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ApplyRequestEvent event) {
        // Events whose source is 2 are ignored in every entry mode.
        if (event.source == 2) {
            return;
        }

        if (enterType == EnterStoreType.HOME.ordinal()) {
            // With several stores alive, only a resumed one acts, so a single apply does not start
            // navigation from each instance.
            if (paused && instanceCount > 1) {
                return;
            }
            String routerUrl = null;
            // Stickers and filters become a router URL naming the gallery bar to open with the
            // resource; a template starts the gallery directly and returns before the ad step.
            if (event.resType == LocalResManager.ResType.STICKER) {
                routerUrl = GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar, event.resId);
            } else if (event.resType == LocalResManager.ResType.FILTER) {
                routerUrl = GalleryActivity.buildRouterUrl(R.id.filter_bar, event.resId);
            }else if (event.resType == LocalResManager.ResType.TEMPLATE){
                GalleryActivity.startForTemplate(this, event.resId, null);
                return;
            }

            final String url = routerUrl;
            try {
                // When ad 1089 is ready, the navigation runs as the ad's follow-up action;
                // otherwise it runs at once. Exceptions from either path are printed and dropped.
                if (AdManager.getInstance().isAdReady(1089, this)) {
                    AdManager.getInstance().showAd(1089, new ActionWithAd(new ActionWithAd.AdAction() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }, 1089));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (enterType == EnterStoreType.EDIT.ordinal()) {
            // From the plain EDIT entry, any apply just closes the store.
            finish();
        } else if (enterType == EnterStoreType.EDIT_FROM_NORMAL.ordinal()) {
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                // A pending edit must be saved before a template can use it, so the user is asked
                // first.
                if (EditPhotoActivity.hasPending()){
                    // A dialog still on screen is replaced rather than stacked.
                    if (templateDialog != null && templateDialog.isShowing()){
                        templateDialog.dismiss();
                        templateDialog = null;
                    }
                    Activity activity = ActivityStack.getTopActivity();
                    // The dialog is built on the current top activity only when that activity is
                    // alive and the event's source is 1; otherwise it is built on this store.
                    if (activity != null && !activity.isFinishing() && event.source == 1) {
                        templateDialog = new AlertDialogBuilder(activity);
                    } else {
                        templateDialog = new AlertDialogBuilder(StoreActivity.this);
                    }
                    templateDialog.setNegativeButton(R.string.dialog_btn_no, new ButtonCallback() {
                        @Override
                        public Object invoke(Object o) {
                            // Casts the callback argument to View and forwards it to onClick.
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            // Declining only records the choice and closes the dialog; nothing is
                            // saved.
                            EventTracker.event("template_photo_cancel_c").send();
                            templateDialog.dismiss();
                            return null;
                        }
                    });
                    templateDialog.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            // Accepting saves the edited bitmap, then runs the count check with
                            // the saved photo included.
                            EventTracker.event("template_photo_ok_c").send();

                            //弹框确认
                            EditPhotoActivity.saveEditedBitmap(new EditPhotoActivity.EditCallback() {
                                @Override
                                public void onStart() {
                                    // loadingView is clickable and focusable, so while visible it
                                    // takes touches meant for the store.
                                    loadingView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onComplete(final MediaBean media) {
                                    // Other screens learn through this event that the edited
                                    // picture has been saved.
                                    EventBus.getDefault().post(new EditSavedEvent());
                                    loadingView.setVisibility(View.INVISIBLE);
                                    if (selectedPaths == null){
                                        selectedPaths = new ArrayList<>();
                                    }

                                    // The saved photo goes in front: one earlier selection [a]
                                    // becomes [saved, a], so checkTemplateCount then compares a
                                    // size of 2.
                                    selectedPaths.add(0, media);

                                    checkTemplateCount(event, false);
                                }

                                @Override
                                public void onError() {
                                    loadingView.setVisibility(View.INVISIBLE);
                                    // On failure selectedPaths is left as it was and no count
                                    // check runs.
                                    Toast.makeText(StoreActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                                }
                            });

                            return null;
                        }
                    });

                    templateDialog.setMessage(R.string.template_dialog_msg_3);
                    // The show event is tracked only when the dialog actually becomes visible.
                    if (!templateDialog.isShowing()){
                        templateDialog.show();
                        EventTracker.event("template_photo_s").send();
                    }
                } else {
                    // With no pending edit, the selection is checked against the template as it
                    // stands.
                    checkTemplateCount(event, false);
                }

            } else {
                finish();
            }
        } else if (enterType == EnterStoreType.EDIT_FROM_COLLAGE.ordinal()) {
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                // Collage entries check the count without a save step; fromTemplate stays false.
                checkTemplateCount(event, false);
            } else {
                finish();
            }
        } else if (enterType == EnterStoreType.EDIT_FROM_TEMPLATE.ordinal()) {
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                // Only this entry passes fromTemplate true, which unwinds screens instead of
                // starting TemplateActivity.
                checkTemplateCount(event, true);
            } else {
                finish();
            }
        }
    }

    /**
     * Three outcomes. With no selection, the gallery opens for the template. A count equal to the
     * template's picture count moves on to the template. Any other count shows a dialog that
     * offers to add more. A missing or invalid template record ends the call with no feedback.
     */
    private void checkTemplateCount(ApplyRequestEvent event, boolean fromTemplate){
        if (selectedPaths != null && selectedPaths.size() > 0) {
            ResourceRecord record = LocalResManager.getInstance().getTemplate(event.resId);
            if (record == null) {
                return;
            }
            if (!record.getResource().isValid()) {
                return;
            }

            // Example: a template needing 3 pictures with 3 selected moves on; with 2 selected,
            // the dialog shows " 3 " as its highlighted number.
            int count = record.getResource().getPictureCount();
            if (count == selectedPaths.size()) {
                if (fromTemplate) {
                    //达到数量要求跳入到模板详情
                    Activity activity = ActivityStack.getTopActivity();
                    if (activity != null && activity instanceof TemplateDetailActivity) {
                        activity.finish();
                    }
                    finish();
                } else {
                    //达到数量要求编辑页跳入到模板详情
                    TemplateActivity.start(this, selectedPaths, event.resId);
                    finish();
                }


            } else {
                // A finishing store shows no dialog and only clears its reference.
                if (isFinishing()){
                    noticeDialog = null;
                    return;
                }
                if (noticeDialog != null && noticeDialog.isShowing()){
                    noticeDialog.dismiss();
                    noticeDialog = null;
                }

                // The same host choice as for the template dialog: the live top activity when the
                // source is 1, otherwise this store.
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null && !activity.isFinishing() && event.source == 1) {
                    noticeDialog = new AlertDialogBuilder(activity);
                } else {
                    noticeDialog = new AlertDialogBuilder(StoreActivity.this);
                }

                noticeDialog.setNegativeButton(R.string.template_dialog_btn_title_1, new ButtonCallback() {
                    @Override
                    public Object invoke(Object o) {
                        return onClick((View) o);
                    }

                    public Unit onClick(View v) {
                        // Cancel only records the choice and closes the dialog; the selection is
                        // kept.
                        EventTracker.event("template_notice_cancel_c").send();
                        noticeDialog.dismiss();
                        return null;
                    }
                });
                noticeDialog.setPositiveButton(R.string.template_dialog_btn_title_2, new ButtonCallback() {
                    @Override
                    public Object invoke(Object o) {
                        return onClick((View) o);
                    }

                    public Unit onClick(View v) {
                        EventTracker.event("template_notice_ok_c").send();
                        //弹框确认提示继续添加
                        GalleryActivity.startForTemplateAndFinish(StoreActivity.this, event.resId, selectedPaths, true);
                        noticeDialog.dismiss();
                        return null;
                    }
                });
                // Builds three styled spans: leading text in dark grey, the required count padded
                // with spaces in the accent color at 16dp bold, then trailing text in dark grey.
                noticeDialog.setMessage(new SpanUtils()
                        .append(getString(R.string.template_dialog_msg_1))
                        .setForegroundColor(Color.parseColor("#333333"))
                        .append(" " + String.valueOf(count) + " ")
                        .setForegroundColor(Color.parseColor("#ff6671")).setFontSize(SizeUtils.dpToPx(16.0F))
                        .setTypeface(FontUtils.getBoldTypeface())
                        .append(getString(R.string.template_dialog_msg_2))
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create());
                if (!noticeDialog.isShowing()){
                    noticeDialog.show();
                    EventTracker.event("template_notice_s").send();
                }
            }
        } else {
            // With nothing selected, the gallery starts the template flow from an empty selection.
            GalleryActivity.startForTemplateAndFinish(this, event.resId, null, true);
        }
    }

    /**
     * Runs on create and again after each network result, each time building a fresh adapter over
     * storeItems; for this reason the listener and the stay timer are replaced below instead of
     * added twice.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading_animation);
        // Clickable and focusable so that, while visible during a save, it consumes touches
        // instead of passing them to the pages.
        loadingView.setClickable(true);
        loadingView.setFocusable(true);
        loadingView.setVisibility(View.INVISIBLE);

        tabIndicator = findViewById(R.id.page_indicator);
        viewPager = findViewById(R.id.view_pager);
        topBar = findViewById(R.id.top_bar);
        findViewById(com.orange.integral.R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.local_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.event("shop_manage_c").put("eb_key1", statPageTag).send();
                // Opens local resource management and passes whether the store was entered from
                // HOME.
                LocalResManagerActivity.start(StoreActivity.this, null, enterType == EnterStoreType.HOME.ordinal());
            }
        });
        // The local management button is shown only for the HOME entry.
        findViewById(R.id.local_img).setVisibility(enterType == EnterStoreType.HOME.ordinal() ? View.VISIBLE : View.GONE);

        emptyContentView = findViewById(R.id.empty_content_view);
        emptyContentView.setOnTryAgainClickListener(this);

        StorePagerAdapter pagerAdapter = new StorePagerAdapter();
        pagerAdapter.setData(storeItems);

        // With no tabs, the empty view shows loading and the top bar is pinned, since there is
        // nothing to scroll.
        if (storeItems.size() == 0) {
            emptyContentView.showLoading();
            setTopBarScrollable(false);
        } else {
            emptyContentView.hideContent();
            setTopBarScrollable(true);
        }

        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter.getCount() > 0){
            // The first page's title names the stats page and is reported as shown; a null title
            // is reported as "unknown".
            CharSequence title = pagerAdapter.getPageTitle(0);
            statPageTag = "shop_" + (title == null ? "unknown" : title.toString());
            StatsReporter.event("shop_show_s").put("eb_key1", title == null ? "unknown" : title.toString()).send();

            // A timer from an earlier initViews call is stopped before being replaced, so two
            // timers never run at once.
            if (pageStayTimer != null) {
                pageStayTimer.stop();
            }
            pageStayTimer = new PageStayTimer(statPageTag);
            pageStayTimer.start();
        }

        // Removing first keeps a single registration across repeated initViews calls.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The indicator is bound after the adapter is set so that it can read the new page titles.
        tabIndicator.setViewPager(viewPager);
        styleTabIndicator();
        // Runs last, after the adapter and indicator are in place, because it moves the pager to a
        // page index.
        selectInitialTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (pageStayTimer != null) {
            // Restarts the current tab's timer, which onPause stopped.
            pageStayTimer.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (pageStayTimer != null) {
            pageStayTimer.stop();
        }
    }

    private void setTopBarScrollable(boolean scrollable) {
        // SCROLL with ENTER_ALWAYS lets the bar scroll away and come back on any downward scroll;
        // 0 pins it in place.
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) topBar.getLayoutParams();
        lp.setScrollFlags(scrollable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS :
                0);
        // Setting the params back on the view applies the new flags.
        topBar.setLayoutParams(lp);
    }

    private void styleTabIndicator() {
        tabIndicator.setDividerColor(Color.parseColor("#ffffff"));
        tabIndicator.setDividerPadding(10);
        tabIndicator.setIndicatorColor(Color.parseColor("#ff6671"));
        tabIndicator.setTextColorSelected(Color.parseColor("#ff6671"));
        tabIndicator.setTextColor(Color.parseColor("#666666"));
        // 15sp is converted to pixels for the current display density.
        tabIndicator.setTextSize(DensityUtils.spToPx(this, 15.0F));
    }

    /**
     * Maps tab types 0, 1 and any unknown value to page 0, type 2 to page 1 and type 3 to page 2.
     * Example: type 3 with only two tabs gives index 2, which is not below 2, so page 0 is used.
     */
    private void selectInitialTab() {
        if (viewPager == null || storeItems == null) {
            return;
        }

        int targetIndex;
        switch (enterTabType) {
            case 0:
                targetIndex = 0;
                break;
            case 1:
                targetIndex = 0;
                break;
            case 2:
                targetIndex = 1;
                break;
            case 3:
                targetIndex = 2;
                break;
            default:
                targetIndex = 0;
                break;
        }

        // Fall back to the first tab if the index is out of bounds
        if (targetIndex >= storeItems.size()) {
            targetIndex = 0;
        }
        // Smooth scroll to the entry tab; after a network rebuild, onDataLoaded may then jump back
        // to the previous tab without animation.
        viewPager.setCurrentItem(targetIndex, true);
    }

    //====================================================================
    // 数据加载回调
    //====================================================================

    @Override
    public void onDataLoaded(ResourceList resourceList, boolean isCache) {
        // A cached result that arrives while pages already exist only hides the empty view, and
        // the current pages are left in place.
        if (storeItems != null && storeItems.size() > 0 && isCache) {
            //show cache
            emptyContentView.hideContent();
            return;
        }

        //get result from netcall
        // Another result (the home and this screen both ask) rebuilds the pages; the user stays on
        // the tab they chose instead of being sent back to the entry tab.
        int shownTab = storeItems.size() > 0 ? viewPager.getCurrentItem() : -1;
        StoreDataParser.initTabs(storeItems, ShopDataManager.getInstance().getData());
        initViews();
        // Example: a user on tab 2 keeps tab 2 after the rebuild if the new data still has at
        // least three tabs; otherwise the entry tab chosen by initViews stays.
        if (shownTab >= 0 && shownTab < storeItems.size()) {
            viewPager.setCurrentItem(shownTab, false);
        }
        emptyContentView.hideContent();
    }

    @Override
    public void onError(int errorId, String errorMsg) {
        // Errors are shown only when there is nothing to display; pages already on screen stay
        // visible.
        if (storeItems == null || storeItems.size() == 0) {
            emptyContentView.showNoNetwork();
            setTopBarScrollable(false);
        }
    }

    @Override
    public void onTryAgain() {
        // A retry refreshes only when a network is available; otherwise a toast is shown and the
        // current empty state stays.
        if (NetworkChecker.isNetworkAvailable(this)) {
            ShopDataManager.getInstance().refresh();
            emptyContentView.showLoading();
            setTopBarScrollable(false);
        } else {
            Toast.makeText(this, R.string.store_loading_msg_2, Toast.LENGTH_SHORT).show();
        }
    }

    //====================================================================
    // 静态启动方法
    //====================================================================

    public static void launchStore(final Context context, final EnterStoreType type, final int tabType, final ArrayList<MediaBean> paths) {
        if (context instanceof Activity && AdManager.getInstance().isAdReady(1089, (Activity) context)) {
            AdManager.getInstance().showAd(1089, new ActionWithAd(new ActionWithAd.AdAction() {
                @Override
                public void execute() {
                    Intent intent = new Intent(context, StoreActivity.class);
                    if (type != null) intent.putExtra("EnterStoreType", type.ordinal());
                    intent.putExtra("EnterTabType", tabType);
                    if (paths != null) intent.putParcelableArrayListExtra("select_path_list", paths);
                    context.startActivity(intent);
                }
            }, 1089));
        } else {
            Intent intent = new Intent(context, StoreActivity.class);
            if (type != null) intent.putExtra("EnterStoreType", type.ordinal());
            intent.putExtra("EnterTabType", tabType);
            if (paths != null) intent.putParcelableArrayListExtra("select_path_list", paths);
            context.startActivity(intent);
        }
    }

    public static void launchStoreSimple(Context context, EnterStoreType type, int tabType) {
        // Launches with no preselected media.
        launchStore(context, type, tabType, null);
    }

    //====================================================================
    // PageChangeListener
    //====================================================================

    private long lastPageChangeTime;
    /**
     * Reports each newly selected tab to stats and restarts the stay timer under that tab's tag.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            long current = System.currentTimeMillis();
            // Selections within 200 ms of the last handled one are skipped. Example: a selection
            // at t=1000 is handled, one at 1150 is ignored, and one at 1250 is handled. Skipped
            // selections do not update statPageTag.
            if (current - lastPageChangeTime > 200) {
                if (viewPager.getAdapter() != null) {
                    CharSequence title = viewPager.getAdapter().getPageTitle(position);
                    statPageTag = "shop_" + (title == null ? "unknown" : title.toString());
                    StatsReporter.event("shop_show_s").put("eb_key1", title == null ? "unknown" : title.toString()).send();
                    lastPageChangeTime = System.currentTimeMillis();

                    // The timer is replaced only if one exists, which is the case once initViews
                    // has seen at least one page.
                    if (pageStayTimer != null) {
                        pageStayTimer.stop();
                        pageStayTimer = new PageStayTimer(statPageTag);
                        pageStayTimer.start();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public String getPageName() {
        // The page name follows the tab on screen, because statPageTag changes with each handled
        // page selection.
        return statPageTag;
    }

    /**
     * True when the store was opened from home; its list then opens detail pages that stay open
     * after an apply.
     */
    public boolean isEnteredFromHome() {
        return enterType == EnterStoreType.HOME.ordinal();
    }

    //====================================================================
    // Interfaces
    //====================================================================

    public interface TabSelectListener {
        void onTabChanged(int position);
    }
}
