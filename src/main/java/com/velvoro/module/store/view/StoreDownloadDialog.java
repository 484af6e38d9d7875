/*
 * Shows one store resource in a dialog that either offers its download at once or first asks the
 * user to unlock it with a reward. The constructor is private, so the nested builder creates each
 * instance and copies its values in before show. onCreate then binds the views and calls
 * updateLayout, which picks between the unlock button and the download layout from mode,
 * rewardRequired and whether RewardManager already lists resourceId as rewarded. While attached to
 * a window the dialog is registered with RewardManager, and a completed reward for resourceId lays
 * it out again as rewarded.
 */
package com.velvoro.module.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orange.integral.R;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.RewardManager;

import unnamed.ActivityStack;
import com.green.utils.DensityUtils;
import unnamed.StatsReporter;

/**
 * Acts as the click handler for both the close view and the unlock button, and as a RewardManager
 * listener between attach and detach.
 */
public class StoreDownloadDialog extends Dialog implements View.OnClickListener, RewardManager.OnRewardListener {

    /**
     * Used as the download id for the button, as the package name in every RewardManager check and
     * request, and as the second key of both stats events.
     */
    private String resourceId;
    private String coverUrl;
    private ImageView bannerImage;
    private LinearLayout contentLayout;

    /**
     * 1: 直接显示下载；2: 显示解锁按钮；3: 由 rewardRequired 决定
     */
    private int mode = 3;

    private DownloadDialogListener listener;

    private LocalResManager.ResType resType;
    private String downloadUrl;
    private int resourceVersion;

    private TextView tipsView;
    private String titleText;
    @StringRes
    private int tipsTextRes;
    private SpannableStringBuilder messageText;

    /**
     * Starts as the builder's value; updateLayout sets it to false in mode 1 and to true in mode
     * 2, and onRewardResult drops every result while it is false.
     */
    private boolean rewardRequired;
    private View unlockButton;
    private View downloadLayout;

    private StoreDownloadButton downloadButton;

    private String applyButtonText;

    private int applyFrom;
    private String pageName;

    /**
     * Only StoreDownloadDialogBuilder.build calls this, so all fields below are set before
     * onCreate reads them.
     */
    private StoreDownloadDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(photo.editor.pro.selfie.R.layout.dialog_store_download);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setCanceledOnTouchOutside(false);
        findViewById(photo.editor.pro.selfie.R.id.close_view).setOnClickListener(this);

        bannerImage = findViewById(photo.editor.pro.selfie.R.id.dialog_banner);
        contentLayout = findViewById(photo.editor.pro.selfie.R.id.ly_outside);

        unlockButton = findViewById(photo.editor.pro.selfie.R.id.unlock_btn);
        unlockButton.setOnClickListener(this);
        downloadLayout = findViewById(photo.editor.pro.selfie.R.id.download_layout);

        // Kept hidden until updateLayout decides whether there is text to show.
        tipsView = findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);

        Glide.with(getContext()).load(coverUrl)
                .placeholder(photo.editor.pro.selfie.R.drawable.icon_photo_default)
                .into(bannerImage);

        downloadButton = findViewById(photo.editor.pro.selfie.R.id.download_btn);
        downloadButton.setButtonStyle(2);
        downloadButton.setApplyFrom(applyFrom);
        downloadButton.setStaticsPageName(pageName);
        // An empty or null text leaves the button's own apply label in place.
        if (!TextUtils.isEmpty(applyButtonText)) {
            downloadButton.setBtnApplyStr(applyButtonText);
        }

        // An already rewarded resource forces mode 1 whatever the builder asked for, so the
        // download layout shows and no reward is requested.
        if (RewardManager.getInstance().isRewardedPkg(resourceId)) {
            mode = 1;
            updateLayout(true);
        } else {
            updateLayout(false);
        }
    }

    /**
     * Chooses the tip text and which of the unlock button and the download layout is visible.
     * rewarded tells whether the reward for resourceId is already held; with false, the unlock
     * branches also call requestReward on the top activity. Text precedence is titleText, then
     * tipsTextRes, then messageText: with an empty titleText and a nonzero tipsTextRes, the
     * resource string is used and messageText is ignored.
     */
    private void updateLayout(boolean rewarded) {
        boolean contentVisible = false;
        if (!TextUtils.isEmpty(titleText)) {
            contentVisible = true;
            tipsView.setText(titleText);
        } else if (tipsTextRes != 0) {
            contentVisible = true;
            tipsView.setText(tipsTextRes);
        } else if (messageText != null) {
            contentVisible = true;
            tipsView.setText(messageText);
        }

        // Mode 1 clears rewardRequired so later reward results are ignored, and binds the download
        // button straight away.
        if (mode == 1) {
            rewardRequired = false;

            if (contentVisible) {
                tipsView.setVisibility(View.VISIBLE);
            }
            unlockButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);

            downloadButton.bindResource(resType, downloadUrl, resourceId, resourceVersion);
        } else if (mode == 2) {
            rewardRequired = true;
            // With no custom text the default reward message fills the tip, so the tip is always
            // visible in this branch.
            if (!contentVisible) {
                tipsView.setText(photo.editor.pro.selfie.R.string.dialog_reward_msg_1);
            }
            tipsView.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);

            // requestReward needs a live activity; when the top activity is missing or finishing,
            // the request is skipped and the unlock button still shows.
            if (!rewarded) {
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    RewardManager.getInstance().requestReward(activity);
                }
            }
        } else {
            if (rewardRequired) {
                if (rewarded) {
                    // Once the reward is held, the tip is hidden even when custom text was set.
                    tipsView.setVisibility(View.GONE);
                    unlockButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);

                    downloadButton.bindResource(resType, downloadUrl, resourceId, resourceVersion);
                } else {
                    if (!contentVisible) {
                        tipsView.setText(photo.editor.pro.selfie.R.string.dialog_reward_msg_1);
                    }

                    tipsView.setVisibility(View.VISIBLE);
                    unlockButton.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);

                    Activity activity = ActivityStack.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        RewardManager.getInstance().requestReward(activity);
                    }
                }
            } else {
                if (contentVisible) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                unlockButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.bindResource(resType, downloadUrl, resourceId, resourceVersion);
            }
        }

        // setPadding replaces all four paddings, so left, top and right become 0 and bottom
        // becomes 20dp whenever any of the three views is visible.
        if (isAnyViewVisible(tipsView, unlockButton, downloadLayout)) {
            contentLayout.setPadding(0, 0, 0, DensityUtils.dpToPx(20.0F));
        }
    }

    /**
     * A null array and null entries are skipped; returns true at the first view whose visibility
     * is VISIBLE, false otherwise.
     */
    private boolean isAnyViewVisible(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (listener != null) {
            listener.onAttached();
        }

        StatsReporter.event("video_detail_s")
                .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                .put("eb_key2", resourceId)
                .send();

        RewardManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        RewardManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With a listener set, dismissal is left to it; without one, the dialog dismisses itself.
        if (id == photo.editor.pro.selfie.R.id.close_view) {
            if (listener != null) {
                listener.onCloseRequested(this);
            } else {
                dismiss();
            }
        } else if (id == photo.editor.pro.selfie.R.id.unlock_btn) {
            // Logs the unlock click, then asks RewardManager for a reward tied to resourceId; the
            // result comes back through onRewardResult.
            StatsReporter.event("video_detail_yes_c")
                    .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                    .put("eb_key2", resourceId)
                    .send();

            Activity activity = ActivityStack.getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                RewardManager.getInstance().requestRewardForPkg(activity, resourceId);
            }
        }
    }

    /**
     * Results are ignored when no reward is required, when they are for another package or when
     * the video was not completed; only a completed reward lays out as rewarded.
     */
    @Override
    public void onRewardResult(String pkgName, boolean status) {
        if (!rewardRequired) {
            return;
        }

        // TextUtils.equals checks for null, so a null pkgName or resourceId does not throw, and
        // two nulls count as equal.
        if (status && TextUtils.equals(pkgName, resourceId)) {
            updateLayout(true);
        }
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    private void setListener(DownloadDialogListener listener) {
        this.listener = listener;
    }

    private void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Only stores the values; the download button receives them later, in the updateLayout
     * branches that show the download layout.
     */
    private void bindResource(LocalResManager.ResType resType, String downloadUrl, String resourceId, int resourceVersion) {
        this.resType = resType;
        this.downloadUrl = downloadUrl;
        this.resourceId = resourceId;
        this.resourceVersion = resourceVersion;
    }

    private void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    private void setTipsTextRes(@StringRes int tipsTextRes) {
        this.tipsTextRes = tipsTextRes;
    }

    private void setMessageText(SpannableStringBuilder messageText) {
        this.messageText = messageText;
    }

    private void setRewardRequired(boolean rewardRequired) {
        this.rewardRequired = rewardRequired;
    }

    private void setApplyButtonText(String applyButtonText) {
        this.applyButtonText = applyButtonText;
    }

    private void setApplyFrom(int from) {
        this.applyFrom = from;
    }

    private void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Collects values and hands them to a new dialog in build; fields left unset reach the dialog
     * as null, 0 or false.
     */
    public static class StoreDownloadDialogBuilder {

        private String coverUrl;
        private String titleText;
        private String applyButtonText;
        private DownloadDialogListener listener;

        private LocalResManager.ResType resType;
        private String downloadUrl;
        private String resourceId;
        private int resourceVersion;

        @StringRes
        private int tipsTextRes;

        private SpannableStringBuilder messageText;

        private boolean rewardRequired;

        private String pageName;

        /**
         * Each call creates a fresh dialog from the current values, so one builder can produce
         * several dialogs; mode and applyFrom are passed here rather than through setters.
         */
        public StoreDownloadDialog build(Context context, int mode, int applyFrom) {
            StoreDownloadDialog dialog = new StoreDownloadDialog(context);
            dialog.setMode(mode);
            dialog.setApplyFrom(applyFrom);
            dialog.setListener(listener);
            dialog.setCoverUrl(coverUrl);
            dialog.setApplyButtonText(applyButtonText);
            dialog.setTitleText(titleText);
            dialog.setTipsTextRes(tipsTextRes);
            dialog.setMessageText(messageText);
            dialog.setRewardRequired(rewardRequired);
            dialog.bindResource(resType, downloadUrl, resourceId, resourceVersion);
            dialog.setPageName(pageName);
            return dialog;
        }

        public StoreDownloadDialogBuilder setResource(LocalResManager.ResType resType, String downloadUrl, String resourceId,
                                                      int resourceVersion) {
            this.resType = resType;
            this.downloadUrl = downloadUrl;
            this.resourceId = resourceId;
            this.resourceVersion = resourceVersion;
            return this;
        }

        public StoreDownloadDialogBuilder setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        public StoreDownloadDialogBuilder setRewardRequired(boolean rewardRequired) {
            this.rewardRequired = rewardRequired;
            return this;
        }

        public StoreDownloadDialogBuilder setApplyButtonText(String applyButtonText) {
            this.applyButtonText = applyButtonText;
            return this;
        }

        public StoreDownloadDialogBuilder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }
    }

    /**
     * Lets the owner react when the dialog is attached and decide how it closes; onCloseRequested
     * receives this dialog.
     */
    public interface DownloadDialogListener {

        void onAttached();

        void onCloseRequested(Dialog dialog);
    }
}
