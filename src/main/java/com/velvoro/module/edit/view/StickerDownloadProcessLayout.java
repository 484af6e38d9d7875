/*
 * Pairs a download progress bar with a cancel button for one download task, identified by taskId.
 * The children are inflated on the first attach. setTaskId can be called before or after that,
 * because every attach passes the stored id to the progress view again. While the view is
 * attached, a callback on the shared download manager reports completion of that task to a
 * DownloadStateListener. For a user-started download, it also shows a toast on failure. The button
 * cancels the task and notifies the listener.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.green.download.DownloadListener;
import com.velvoro.module.store.ResDownloadManager;

import photo.editor.pro.selfie.R;

import unnamed.DownloadTask;

public class StickerDownloadProcessLayout extends FrameLayout implements View.OnClickListener {

    private ImageView controlButton;
    private StickerDownloadProgressView progressView;

    public StickerDownloadProcessLayout(@NonNull Context context) {
        super(context);
    }

    public StickerDownloadProcessLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerDownloadProcessLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflated on the first attach only, so a re-attach does not add the children again.
        if (progressView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_download_process, this, true);
            progressView = findViewById(R.id.progress_view);
            controlButton = findViewById(R.id.control_btn);
            controlButton.setOnClickListener(this);
        }
        // Runs on every attach, so an id set before inflation still reaches the progress view.
        progressView.setTaskId(taskId);

        // This registration is undone in onDetachedFromWindow, so callbacks arrive only while the
        // view is attached.
        ResDownloadManager.getInstance().addListener(downloadCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(downloadCallback);
    }

    /**
     * Affects only whether a failure toast is shown; completion is reported either way.
     */
    private boolean userTriggered;
    private String taskId;

    public void setUserTriggerDownload(boolean userTrigger) {
        userTriggered = userTrigger;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        // Before the first attach progressView is still null, so the id is only stored and applied
        // later in onAttachedToWindow.
        if (progressView != null) {
            progressView.setTaskId(taskId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == controlButton) {
            // After the task is cancelled, the listener is told through onDownloadCancelled.
            ResDownloadManager.getInstance().cancelDownload(taskId);
            if (downloadListener != null) {
                downloadListener.onDownloadCancelled();
            }
        }
    }

    /**
     * May be null; every notification checks it first.
     */
    private DownloadStateListener downloadListener;

    public void setDownloadListener(DownloadStateListener listener) {
        downloadListener = listener;
    }

    private DownloadListener.DownloadCallback downloadCallback = new DownloadListener.DownloadCallback() {
        @Override
        public void onComplete(DownloadTask task, int elapsedMillis) {
            // Only the tracked task counts; the elapsed time is not read.
            if (TextUtils.equals(task.getTaskId(), taskId)) {
                if (downloadListener != null) {
                    downloadListener.onDownloadFinished();
                }
            }
        }

        @Override
        public void onError(DownloadTask task, int errorCode, int httpStatus, String msg,
                            int elapsedMillis) {
            // Only the tracked task counts, and the toast shows only for a user-started download.
            if (userTriggered && TextUtils.equals(task.getTaskId(), taskId)) {
                Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * onDownloadFinished comes from the manager's completion event for this task, and
     * onDownloadCancelled comes from the control button.
     */
    public interface DownloadStateListener {
        void onDownloadFinished();

        void onDownloadCancelled();
    }
}
