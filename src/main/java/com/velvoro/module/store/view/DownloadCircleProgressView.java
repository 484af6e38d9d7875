/*
 * Frame layout that shows a looping Lottie animation and a translucent overlay while the download
 * for its bound resource is running. bindResource stores the resource key and reads the current
 * task state from DLDownLoadManager. After that, ResDownloadManager callbacks switch the status
 * between NORMAL and LOADING, but only for tasks whose URL equals the key. The view receives these
 * callbacks only while attached. The Lottie child is created in onFinishInflate, so a view that
 * was not inflated from XML has no animation and showLottie does nothing.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.green.download.DLDownLoadManager;
import com.green.download.DownloadListener;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;

import unnamed.DownloadTask;

public class DownloadCircleProgressView extends FrameLayout implements DownloadListener {
    /**
     * Stays null until inflation finishes; showLottie checks for this.
     */
    private LottieAnimationView lottieView;

    public enum Status {
        NORMAL,     // 未在下载
        LOADING,    // 下载中
    }

    /**
     * The same key is matched against task URLs in isSameRes and, in hashed form, used to look up
     * the task in bindResource.
     */
    private String resKey;

    /**
     * While false, the overlay is not drawn and every download callback is ignored. bindResource
     * sets it back to true.
     */
    private boolean loadingEnabled = true;
    /**
     * White at alpha 0x21, which is 33 of 255 or about 13% opacity.
     */
    private int overlayColor = Color.parseColor("#21ffffff");
    private Status status = Status.NORMAL;

    public DownloadCircleProgressView(@NonNull Context context) {
        super(context);
    }

    public DownloadCircleProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCircleProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initLottieView() {
        // A ViewGroup skips onDraw by default; without this call the overlay would never be
        // painted.
        setWillNotDraw(false);
        lottieView = new LottieAnimationView(getContext());
        lottieView.setAnimation("lottie/download_progress.json");
        lottieView.loop(true);
        addView(lottieView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added hidden; it becomes visible only through showLottie(true).
        lottieView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLottieView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so only an attached view reacts to
        // downloads.
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // onDraw runs before the children are drawn, so the overlay sits over the background but
        // under the Lottie child.
        if (loadingEnabled) {
            if (status == Status.LOADING) {
                canvas.drawColor(overlayColor);
            }
        }
    }

    /**
     * Returns false for a null task, an empty key or a null URL. Otherwise it compares the URL and
     * the key as exact strings. The parameter shadows the field of the same name.
     */
    private boolean isSameRes(DownloadTask task, String resKey) {
        if (task == null || TextUtils.isEmpty(resKey) || task.getUrl() == null) {
            return false;
        }

        return TextUtils.equals(task.getUrl(), resKey);
    }

    /**
     * Both enabling and disabling reset the status to NORMAL and hide the animation. A running
     * indicator therefore disappears until a later callback or bindResource sets LOADING again.
     */
    public void setLoadingEnable(boolean enable) {
        this.loadingEnabled = enable;
        this.status = Status.NORMAL;
        this.showLottie(false);
        invalidate();
    }

    public void bindResource(@NonNull LocalResManager.ResType resType, @NonNull String resKey, @NonNull String resPkg) {
        this.resKey = resKey;

        // The task is looked up by hashed name. A task that exists but is not running gives
        // NORMAL, the same as when no task is found.
        DownloadTask downloadTask = DLDownLoadManager.getInstance().getTask(ResDownloadManager.toHashedName(resKey));

        // Rebinding re-enables loading even after an earlier setLoadingEnable(false).
        loadingEnabled = true;
        if (downloadTask != null) {
            if (downloadTask.isRunning()) {
                status = Status.LOADING;
                showLottie(true);
                invalidate();
            } else {
                status = Status.NORMAL;
                showLottie(false);
                invalidate();
            }
        } else {
            status = Status.NORMAL;
            showLottie(false);
            invalidate();
        }
    }

    @Override
    public void onStart(DownloadTask task) {
        // onStart, onConnecting and onProgress all set LOADING. Repeated progress calls only
        // redraw, because showLottie does not restart an animation that is already playing.
        if (loadingEnabled && isSameRes(task, resKey)) {
            status = Status.LOADING;
            showLottie(true);
            invalidate();
        }
    }

    @Override
    public void onConnecting(DownloadTask task) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            status = Status.LOADING;
            showLottie(true);
            invalidate();
        }
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            status = Status.LOADING;
            showLottie(true);
            invalidate();
        }
    }

    @Override
    public void onCancel(DownloadTask task) {
        // Cancel, error and complete all return to NORMAL; this view has no finished state.
        if (loadingEnabled && isSameRes(task, resKey)) {
            status = Status.NORMAL;
            showLottie(false);
            invalidate();
        }
    }

    @Override
    public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            status = Status.NORMAL;
            showLottie(false);
            invalidate();
        }
    }

    @Override
    public void onComplete(DownloadTask task, int elapsedMillis) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            status = Status.NORMAL;
            showLottie(false);
            invalidate();
        }
    }

    /**
     * The child is always made visible first. Then show=true starts playback if it is not already
     * animating, and show=false cancels playback and hides the child again. The result is VISIBLE
     * and playing, or GONE.
     */
    public void showLottie(boolean show) {
        if (lottieView == null) {
            return;
        }
        if (lottieView.getVisibility() != View.VISIBLE) {
            lottieView.setVisibility(View.VISIBLE);
        }
        if (show) {
            if (!lottieView.isAnimating()) {
                lottieView.playAnimation();
            }
        } else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
        }
    }
}
