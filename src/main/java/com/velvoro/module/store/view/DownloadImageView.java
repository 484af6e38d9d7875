/*
 * Image view that draws nothing over its background while its bound resource downloads or once the
 * resource exists locally, and draws its image normally otherwise. bindResource sets the starting
 * state from the DLDownLoadManager task for the hashed key or, when there is no task, from
 * LocalResManager.exists. ResDownloadManager callbacks, received only while attached, then move
 * the state between NORMAL, LOADING and FINISH for tasks whose URL equals the key. Once the state
 * is FINISH, start, progress, cancel and error callbacks leave it unchanged; only bindResource can
 * clear it.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.green.download.DLDownLoadManager;
import com.green.download.DownloadListener;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;

import unnamed.DownloadTask;

public class DownloadImageView extends AppCompatImageView implements DownloadListener {
    public enum Status {
        NORMAL,     // 未在下载
        LOADING,    // 下载中
        FINISH      // 下载完成
    }

    /**
     * resType and resName are kept so that onComplete can check the local store again.
     */
    private LocalResManager.ResType resType;
    private String resKey;
    /**
     * Holds the resPkg passed to bindResource.
     */
    private String resName;

    /**
     * False until bindResource sets it, so an unbound view ignores callbacks and always draws its
     * image.
     */
    private boolean loadingEnabled;
    private Status status = Status.NORMAL;

    public DownloadImageView(Context context) {
        super(context);
    }

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawColor(TRANSPARENT) draws nothing under the default blend mode. In these branches
        // super.onDraw is skipped, so only the background shows.
        if (loadingEnabled) {
            if (status == Status.FINISH) {
                canvas.drawColor(Color.TRANSPARENT);
            } else if (status == Status.LOADING) {
                canvas.drawColor(Color.TRANSPARENT);
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private boolean isSameRes(DownloadTask task, String resKey) {
        if (task == null || TextUtils.isEmpty(resKey) || task.getUrl() == null) {
            return false;
        }

        return TextUtils.equals(task.getUrl(), resKey);
    }

    public void bindResource(LocalResManager.ResType resType, String resKey, String resPkg) {
        this.resType = resType;
        this.resKey = resKey;
        this.resName = resPkg;

        loadingEnabled = true;

        // When a task exists, its running flag alone decides between LOADING and NORMAL. The local
        // store is checked only when no task is found.
        DownloadTask downloadTask = DLDownLoadManager.getInstance().getTask(ResDownloadManager.toHashedName(resKey));
        if (downloadTask != null) {
            if (downloadTask.isRunning()) {
                status = Status.LOADING;
                invalidate();
            } else {
                status = Status.NORMAL;
                invalidate();
            }
        } else {
            // Checked with resPkg, the same value kept in resName for onComplete.
            if (LocalResManager.getInstance().exists(resType, resPkg)) {
                status = Status.FINISH;
                invalidate();
            } else {
                status = Status.NORMAL;
                invalidate();
            }
        }
    }

    /**
     * Only flips the flag. Unlike the circle view it leaves the status alone and does not redraw.
     */
    public void setLoadingEnable(boolean enable) {
        this.loadingEnabled = enable;
    }

    @Override
    public void onStart(DownloadTask task) {
        // A FINISH state is kept, so a repeated download of a stored resource does not hide or
        // reshow the image.
        if (loadingEnabled && isSameRes(task, resKey)) {
            if (status == Status.FINISH) {
                return;
            }
            status = Status.LOADING;
            invalidate();
        }
    }

    @Override
    public void onConnecting(DownloadTask task) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            if (status == Status.FINISH) {
                return;
            }
            status = Status.LOADING;
            invalidate();
        }
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            if (status == Status.FINISH) {
                return;
            }
            status = Status.LOADING;
            invalidate();
        }
    }

    @Override
    public void onCancel(DownloadTask task) {
        // Cancel and error go back to NORMAL unless the state is FINISH.
        if (loadingEnabled && isSameRes(task, resKey)) {
            if (status == Status.FINISH) {
                return;
            }
            status = Status.NORMAL;
            invalidate();
        }
    }

    @Override
    public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            if (status == Status.FINISH) {
                return;
            }
            status = Status.NORMAL;
            invalidate();
        }
    }

    @Override
    public void onComplete(DownloadTask task, int elapsedMillis) {
        if (loadingEnabled && isSameRes(task, resKey)) {
            // FINISH is set only if the resource is found locally. Otherwise the state stays as it
            // was, for example LOADING, and the image stays hidden.
            if (LocalResManager.getInstance().exists(resType, resName)) {
                status = Status.FINISH;
                invalidate();
            }
        }
    }
}
