/*
 * The callbacks DLDownLoadManager posts to the main thread, with DownloadCallback as an empty
 * adapter. onProgress comes only when the percentage changes. elapsedMillis counts from when a
 * pool thread began the job. onError can carry ERROR_IO with a non-zero httpStatus when the
 * failure came after a 2xx response, for example during the transfer. A job cancelled before it
 * ran gets onCancel alone.
 */
package com.green.download;

import unnamed.DownloadTask;

/**
 * Hears what happens to downloads started through DLDownLoadManager. Every call comes on the main
 * thread, in this order: onStart, onConnecting, onProgress (0 or more times), then one of
 * onComplete, onError or onCancel.
 */
public interface DownloadListener {

    /**
     * Posted right before onConnecting, from the worker that just began the job.
     */
    void onStart(DownloadTask task);

    /**
     * The connection to the server is being opened.
     */
    void onConnecting(DownloadTask task);

    /**
     * progress is a percentage, 0 to 100. It is only reported when the server gives a length.
     */
    void onProgress(DownloadTask task, int progress);

    /**
     * The file is in place. elapsedMillis counts from the start of the transfer.
     */
    void onComplete(DownloadTask task, int elapsedMillis);

    /**
     * errorCode is DLDownLoadManager.ERROR_HTTP or ERROR_IO; httpStatus is the server's status
     * code, or 0 when none came.
     */
    void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis);

    /**
     * The download was cancelled; no file is left behind.
     */
    void onCancel(DownloadTask task);

    /**
     * A listener that does nothing, to override only the calls one needs.
     */
    class DownloadCallback implements DownloadListener {
        /**
         * Every method is empty, so a subclass overrides only the events it needs.
         */
        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onConnecting(DownloadTask task) {
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
        }

        @Override
        public void onComplete(DownloadTask task, int elapsedMillis) {
        }

        @Override
        public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
        }

        @Override
        public void onCancel(DownloadTask task) {
        }
    }
}
