/*
 * Puts itself in front of the process's default uncaught-exception handler. Each crash that comes
 * while reporting is enabled is written by writeReport as a JSON file in the app's private
 * crash_reports folder. offerReport then hands that file's path to CrashReportActivity, either at
 * once or through a notification the user taps. The handler that was there before is called after
 * every report attempt. checkReports offers the newest file still on disk again. Uploader posts
 * one file to the crash server and deletes it only after a 2xx answer. init must run before
 * checkReports or any crash, because every step uses the application context it stores.
 */
package com.eric.wewo.report;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.eric.wewo.StringDecoder;
import com.eric.wewo.data.CrashReportResources;
import com.eric.wewo.data.ReportingInteractionMode;
import com.ully.android.AppIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.ReportListener;
import unnamed.ServerUrls;

/**
 * Catches the app's uncaught exceptions: each crash is written to a report file (JSON) and offered
 * to the user per the interaction mode; when the user agrees on CrashReportActivity, an Uploader
 * sends the file to the crash server.
 */
public class CrashReportSender implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReportSender";

    /** The extra that carries the report path: the hidden key CrashReportController reads. */
    static final String EXTRA_REPORT_PATH = StringDecoder.decode("");
    /** CrashReportController cancels this notification when the screen opens. */
    static final int NOTIFICATION_ID = 666;
    /**
     * The one channel all crash notifications use on Android O and later. offerReport creates it
     * before every post; creating a channel that already exists does not reset the user's settings
     * for it.
     */
    private static final String CHANNEL_ID = "crash_report";
    /**
     * The folder holds nothing but report files, so checkReports treats every entry in it as a
     * report.
     */
    private static final String REPORTS_DIR = "crash_reports";
    private static final String CRASH_PATH = "/crash";
    /**
     * Uploader sends the file's bytes unchanged as the body, with this type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Made lazily by getInstance, one per process; its settings and handler chain outlive later
     * init and disable calls.
     */
    private static CrashReportSender instance;
    /**
     * The report address the notifier sets (a hidden string). Uploads go to the server setting's
     * crash path, ServerUrls.resolve(CRASH_PATH).
     */
    private static Uri reportUri;
    /**
     * Static, so every Uploader reports to the same listener; it is called from Uploader.run, on
     * whatever thread runs it, and null means nobody hears the result.
     */
    private static ReportListener listener;

    private Context context;
    private ReportingInteractionMode interactionMode = ReportingInteractionMode.NOTIFICATION;
    /**
     * Every key must hold a valid resource id before a report is offered in NOTIFICATION mode;
     * with the empty default bundle a missing key reads as 0, which is not a valid resource id.
     */
    private Bundle notificationArgs = new Bundle();
    /**
     * The default handler found at the first init, possibly null; it gets every exception after
     * this handler, whether or not a report was written.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Keeps a second init from installing again: otherwise previousHandler would point at this
     * object and every crash would call itself without end.
     */
    private boolean installed;
    /**
     * False until init; disable clears only this flag, and the handler stays in the chain.
     */
    private boolean enabled;

    /**
     * Synchronized so two threads that reach this at the same moment cannot each create an
     * instance.
     */
    public static synchronized CrashReportSender getInstance() {
        if (instance == null) {
            instance = new CrashReportSender();
        }
        return instance;
    }

    public static void setReportUri(Uri uri) {
        reportUri = uri;
    }

    public static void setListener(ReportListener reportListener) {
        listener = reportListener;
    }

    public void setInteractionMode(ReportingInteractionMode mode) {
        interactionMode = mode;
    }

    /**
     * Resource ids keyed by CrashReportNotifier's notification keys (small icon, ticker, title,
     * text).
     */
    public void setNotificationArgs(Bundle args) {
        notificationArgs = args;
    }

    /**
     * Starts reporting. The first call puts this handler in front of the default one that was
     * there, which still gets every exception after the report is written.
     */
    public void init(Context context) {
        // The application context, so this long-lived singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        enabled = true;
        if (!installed) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
    }

    /**
     * Stops reporting: exceptions go straight on to the previous handler until init runs again.
     */
    public void disable() {
        enabled = false;
    }

    /**
     * Offers the newest report that is still on disk (not sent yet), e.g. after its notification
     * was dismissed.
     */
    public void checkReports() {
        // listFiles gives null when the folder was never created (no crash yet written) or cannot
        // be read.
        File[] reports = getReportsDir().listFiles();
        if (reports == null) {
            return;
        }
        File newest = null;
        for (File report : reports) {
            // Keeps the latest modification time; a tie keeps the file listed first. With
            // 1000.json (modified at 1000) and 2000.json (modified at 2000), 2000.json is offered.
            // Older files stay on disk and are not offered.
            if (newest == null || report.lastModified() > newest.lastModified()) {
                newest = report;
            }
        }
        // newest is still null when the folder exists but is empty.
        if (newest != null) {
            offerReport(newest.getAbsolutePath());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (enabled) {
            // Any Exception from writing or offering is logged and dropped, so the original crash
            // still reaches the previous handler below.
            try {
                offerReport(writeReport(thread, error));
            } catch (Exception e) {
                Log.e(TAG, "the crash report could not be written", e);
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }

    private File getReportsDir() {
        return new File(context.getFilesDir(), REPORTS_DIR);
    }

    /**
     * Writes the report as JSON to files/crash_reports/&lt;time&gt;.json and returns its path.
     */
    private String writeReport(Thread thread, Throwable error) throws IOException, JSONException {
        StringWriter stackTrace = new StringWriter();
        // The text holds the whole trace, including every "Caused by" section.
        error.printStackTrace(new PrintWriter(stackTrace));
        // The same millisecond value is both the JSON "time" field and the file name; two crashes
        // in one millisecond would share a file, and the later one overwrites it.
        long time = System.currentTimeMillis();
        JSONObject report = new JSONObject();
        report.put("package_name", context.getPackageName());
        report.put("app_version_code", AppIdHelper.getVersionCode(context));
        report.put("android_version", Build.VERSION.RELEASE);
        report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        report.put("thread", thread.getName());
        report.put("time", time);
        report.put("stack_trace", stackTrace.toString());

        File dir = getReportsDir();
        // mkdirs' result is not checked; if the folder is missing, the FileOutputStream below
        // throws FileNotFoundException, which uncaughtException catches.
        dir.mkdirs();
        File file = new File(dir, time + ".json");
        OutputStream out = new FileOutputStream(file);
        // The stream is closed in finally, so the file handle is released even when the write
        // throws.
        try {
            out.write(report.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * NOTIFICATION posts notification 666, whose tap opens CrashReportActivity with the report
     * path; DIALOG opens that screen at once.
     */
    private void offerReport(String reportPath) {
        Intent intent = new Intent(context, CrashReportActivity.class);
        intent.putExtra(EXTRA_REPORT_PATH, reportPath);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (interactionMode == ReportingInteractionMode.DIALOG) {
            context.startActivity(intent);
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on earlier versions the channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(CrashReportResources.crashSubjectId),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT, together with the fixed NOTIFICATION_ID, means
        // a later report replaces both the earlier notification and its path extra. Only the
        // latest report is offered at a time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(notificationArgs.getInt(CrashReportNotifier.smallIconKey))
                .setTicker(context.getText(notificationArgs.getInt(CrashReportNotifier.tickerTextKey)))
                .setContentTitle(context.getText(notificationArgs.getInt(CrashReportNotifier.titleKey)))
                .setContentText(context.getText(notificationArgs.getInt(CrashReportNotifier.textKey)))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Sends one report file (its JSON as the body) by POST to the crash server. The file is
     * deleted once the server has taken it; the listener, if any, hears how it ended.
     */
    public class Uploader extends Thread {
        /**
         * Must be set before the thread runs; new File(null) throws NullPointerException.
         */
        private String reportPath;

        public void setReportPath(String reportPath) {
            this.reportPath = reportPath;
        }

        @Override
        public void run() {
            boolean sent = false;
            File report = new File(reportPath);
            // The body is the report file's content, read when the call is made.
            Request request = new Request.Builder()
                    .url(ServerUrls.resolve(CRASH_PATH))
                    .post(RequestBody.create(JSON, report))
                    .build();
            try {
                // execute blocks until the server answers, which is why this runs on its own
                // Thread.
                Response response = new OkHttpClient().newCall(request).execute();
                // isSuccessful is true only for a 2xx status; any other status counts as not sent.
                sent = response.isSuccessful();
                // Closing the response releases its connection back to the client.
                response.close();
            } catch (IOException e) {
                Log.w(TAG, "the crash report was not sent: " + reportPath, e);
            }
            // An unsent file stays on disk, so checkReports can offer it again later.
            if (sent) {
                report.delete();
            }
            if (listener != null) {
                listener.onReportSent(reportPath, sent);
            }
        }
    }
}
