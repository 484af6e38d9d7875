/*
 * Callback given the report's path and whether its upload succeeded.
 */
package unnamed;

/**
 * Told by CrashReportSender's Uploader how the upload of a crash report ended.
 */
public interface ReportListener {
    void onReportSent(String reportPath, boolean sent);
}
