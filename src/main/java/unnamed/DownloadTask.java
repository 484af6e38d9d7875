/*
 * Plain state holder: identity fields are fixed at construction, while progress and flags sit in
 * volatile fields that code in this package or subclasses update.
 */
package unnamed;

/**
 * The state of one download as DLDownLoadManager keeps it: listeners and views read it, only the
 * manager changes it.
 */
public class DownloadTask {
    protected final String taskId;
    protected final String url;
    /**
     * volatile so a reader on another thread sees the latest write; each field is read on its own,
     * so downloaded and total size may come from different moments.
     */
    protected volatile long downloadedSize;
    protected volatile long totalSize;
    protected volatile boolean running;
    protected volatile boolean cancelled;

    /**
     * Protected, so only subclasses and classes in this package create tasks.
     */
    protected DownloadTask(String taskId, String url) {
        this.taskId = taskId;
        this.url = url;
    }

    /**
     * The tag the download was started with (ResDownloadManager uses the MD5 of the URL).
     */
    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * The length the server announced, 0 while unknown.
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * True from the start until completion, failure or cancel.
     */
    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
