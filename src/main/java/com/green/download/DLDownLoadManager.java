package com.green.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.DownloadTask;

/**
 * Downloads URLs to files over HTTP on background threads. Each task is known by its request's
 * tag; its listener hears start, connecting, progress, completion, failure and cancel on the main
 * thread. A task stays known after it ends, so callers can tell a failed download (not running)
 * from one never started (null).
 */
public class DLDownLoadManager {
    /** onError code: the server answered with a status other than 2xx. */
    public static final int ERROR_HTTP = 1;
    /** onError code: the connection or the file failed. */
    public static final int ERROR_IO = 2;

    /**
     * The connect limit bounds opening the connection. The read limit bounds each wait for data,
     * so a stall longer than 30 s ends in ERROR_IO.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static DLDownLoadManager instance;

    /**
     * Entries are never removed, so the map grows by one entry per distinct tag.
     */
    private final Map<String, Job> tasks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Daemon threads do not keep the process alive; with a fixed pool of three, a fourth job waits
     * until one of the three ends.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized DLDownLoadManager getInstance() {
        if (instance == null) {
            instance = new DLDownLoadManager();
        }
        return instance;
    }

    /**
     * Starts the download unless a task with the same tag is still running. It replaces an ended
     * task of the same tag.
     */
    public void start(DownloadRequest request, DownloadListener listener) {
        Job job;
        // Check and put share one lock, so two calls with the same tag at once start only one job.
        // Because the Job constructor sets running, a queued job that has not begun already counts
        // as running.
        synchronized (tasks) {
            Job current = tasks.get(request.tag);
            if (current != null && current.isRunning()) {
                return;
            }
            job = new Job(request, listener);
            tasks.put(request.tag, job);
        }
        // Handed to the pool outside the lock, so a full queue never holds other callers up.
        executor.execute(job);
    }

    /**
     * Stops the running task with this tag; its listener then hears onCancel.
     */
    public void cancel(String taskId) {
        Job job;
        // Looked up under the lock but cancelled outside it; a job that ended in between is passed
        // over by the isRunning check.
        synchronized (tasks) {
            job = tasks.get(taskId);
        }
        // A job still waiting in the queue sees the flag as soon as it runs and ends with onCancel
        // without connecting.
        if (job != null && job.isRunning()) {
            job.cancel();
        }
    }

    /**
     * The task with this tag, running or ended, or null if none was started.
     */
    public DownloadTask getTask(String taskId) {
        synchronized (tasks) {
            return tasks.get(taskId);
        }
    }

    private class Job extends DownloadTask implements Runnable {
        private final File file;
        private final DownloadListener listener;
        /**
         * Volatile because cancel reads it on another thread while the worker sets it.
         */
        private volatile HttpURLConnection connection;
        /**
         * Set when a pool thread picks the job up, so the elapsed time reported to listeners
         * leaves out the time spent in the queue.
         */
        private long startTime;

        Job(DownloadRequest request, DownloadListener listener) {
            super(request.tag, request.url);
            this.file = request.file;
            this.listener = listener;
            this.running = true;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection conn = connection;
            // Before the connection is stored only the flag is set; run still connects, then the
            // copy loop sees the flag before its first read.
            if (conn != null) {
                // Closes the socket, so a blocked read ends at once.
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            startTime = SystemClock.elapsedRealtime();
            if (cancelled) {
                finishCancelled(null);
                return;
            }
            notifyStart();
            File temp = new File(file.getPath() + ".tmp");
            // Stays 0 when the failure comes before any response, and that 0 is the httpStatus
            // onError receives.
            int status = 0;
            try {
                notifyConnecting();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                status = conn.getResponseCode();
                // Any status outside 2xx ends the job without reading the body: a 404 gives
                // onError(ERROR_HTTP, 404, "HTTP 404"). The finally block still disconnects.
                if (status < 200 || status >= 300) {
                    finishError(ERROR_HTTP, status, "HTTP " + status);
                    return;
                }
                // getContentLength gives -1 when the length is unknown; clamping it to 0 turns
                // progress events off.
                totalSize = Math.max(conn.getContentLength(), 0);
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                copy(conn.getInputStream(), temp);
                // The copy loop stops quietly on cancel without throwing, so the flag must be
                // checked here before the rename.
                if (cancelled) {
                    finishCancelled(temp);
                    return;
                }
                // renameTo's behaviour on an existing target depends on the platform, so the old
                // file is deleted first. Failing either step becomes an ERROR_IO.
                if ((file.exists() && !file.delete()) || !temp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                // Set to the bytes actually received, so the size is right even when the server
                // sent no length.
                totalSize = downloadedSize;
                finishComplete();
            } catch (IOException e) {
                // A cancel disconnects the socket, and the blocked read then throws; the flag
                // tells that case apart from a real I/O failure.
                if (cancelled) {
                    finishCancelled(temp);
                } else {
                    temp.delete();
                    finishError(ERROR_IO, status, e.toString());
                }
            } finally {
                // Read from the field: it is still null if opening the connection threw before it
                // was stored.
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void copy(InputStream in, File temp) throws IOException {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int count;
                // The flag is checked before each read, so a cancel that did not reach the socket
                // still stops at the next chunk.
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedSize += count;
                    if (totalSize > 0) {
                        // Progress for 4096 of 10000 bytes is 40. Only changes are posted, so a
                        // job sends at most one event per percent value.
                        int percent = (int) (downloadedSize * 100 / totalSize);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyProgress(percent);
                        }
                    }
                }
            } finally {
                // Both streams are closed even when the write or read throws.
                out.close();
                in.close();
            }
        }

        private int elapsed() {
            return (int) (SystemClock.elapsedRealtime() - startTime);
        }

        private void notifyStart() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(Job.this);
                    }
                }
            });
        }

        private void notifyConnecting() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnecting(Job.this);
                    }
                }
            });
        }

        private void notifyProgress(final int percent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(Job.this, percent);
                    }
                }
            });
        }

        private void finishComplete() {
            // Taken before running is cleared and the event is posted, so the time leaves out the
            // wait for the main thread.
            final int elapsed = elapsed();
            // running is cleared on the worker before the post, so start() with the same tag can
            // begin a new job before this listener hears onComplete.
            running = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete(Job.this, elapsed);
                    }
                }
            });
        }

        private void finishError(final int errorCode, final int httpStatus, final String msg) {
            final int elapsed = elapsed();
            running = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(Job.this, errorCode, httpStatus, msg, elapsed);
                    }
                }
            });
        }

        private void finishCancelled(File temp) {
            // temp is null only when the job was cancelled before it started, when nothing was
            // written.
            if (temp != null) {
                temp.delete();
            }
            running = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCancel(Job.this);
                    }
                }
            });
        }
    }
}
