/*
 * Drives the crash-report screen for a given activity. initView reads a report file path from the
 * launching Intent and finishes at once if the path is absent. Otherwise it fills the dialog
 * texts, wires the send and cancel buttons and removes the crash notification posted under
 * CrashReportSender.NOTIFICATION_ID. Sending starts an Uploader from the CrashReportSender
 * singleton on that path, while cancelling deletes the file. Both buttons end the activity, and
 * both rely on initView having already set activity and reportPath.
 */
package com.eric.wewo.report;

import android.app.Activity;
import android.app.NotificationManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eric.wewo.R;
import com.eric.wewo.StringDecoder;
import com.eric.wewo.data.CrashReportResources;
import com.ully.android.StatLog;

import java.io.File;

public class CrashReportController {
    private static final String logTag = StringDecoder.decode("");

    private Activity activity;
    /**
     * Path of the pending report file; it stays null when the Intent lacks it, and initView then
     * returns before wiring the buttons that read it.
     */
    String reportPath = null;

    public void initView(Activity activity) {
        this.activity = activity;

        if (StatLog.isEnabled()) { StatLog.debug(logTag, StringDecoder.decode("")); }

        // requestWindowFeature has to be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 给界面赋值
        activity.setContentView(CrashReportResources.crashReportLayoutId);

        reportPath = activity.getIntent().getStringExtra(StringDecoder.decode(""));
        // Without a path there is nothing to send or delete, so the screen closes before the
        // buttons are set up.
        if (reportPath == null) {
            if (StatLog.isEnabled()) { StatLog.debug(logTag, StringDecoder.decode("")); }
            activity.finish();
            return;
        }

        // Failures while filling the two texts are only printed, so a missing view does not stop
        // the buttons from being wired below.
        try {
            TextView crashDescription = activity.findViewById(R.id.alertdialog_text);
            crashDescription.setText(String.format(activity.getString(R.string.crash_dialog_text)));

            TextView title = activity.findViewById(R.id.alertdialog_title);
            // The app name and the dialog title string are joined with no separator; a name "Foo"
            // and a title " crashed" give "Foo crashed".
            title.setText(activity.getApplicationContext().getText(R.string.app_name) + activity.getString(R.string.crash_dialog_title));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(StatLog.isEnabled()) { StatLog.debug(logTag,StringDecoder.decode(""));}

        Button sendReport = activity.findViewById(CrashReportResources.sureReportId);
        Button cancelReport = activity.findViewById(CrashReportResources.cancelReportId);

        // 发送错误报告
        sendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        // 取消错误报告
        cancelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // Removes the crash notification now that the user has reached this screen.
        cancelNotification();
    }

    protected void cancelNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(
                StringDecoder.decode(""));
        manager.cancel(CrashReportSender.NOTIFICATION_ID);
    }

    private void sendReport() {
        try {
            final CrashReportSender sender = CrashReportSender.getInstance();
            // Uploader is an inner class, so it has to be created against the singleton sender
            // instance.
            CrashReportSender.Uploader uploader = sender.new Uploader();
            uploader.setReportPath(reportPath);
            uploader.start();
        } catch (Exception e) {
            if( StatLog.isEnabled()) {
                StatLog.error(logTag,"",e);
            }
        }

        // The activity closes whether or not starting the upload threw.
        activity.finish();
    }

    private void closeActivity() {
        // A declined report is dropped, so CrashReportSender.checkReports does not offer it again.
        new File(reportPath).delete();
        activity.finish();
    }
}
