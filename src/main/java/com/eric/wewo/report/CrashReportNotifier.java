/*
 * Turns crash reporting on or off from a boolean shared preference that defaults to true. register
 * stores the listener and context, subscribes to preference changes and, when reporting is
 * enabled, calls startReporting. startReporting configures the CrashReportSender singleton with a
 * report URI, the listener, the notification interaction mode and a Bundle of icon and string ids,
 * then initialises it with the application context. Later changes to that preference either rerun
 * startReporting or disable the sender. register must run before any change arrives, because it
 * sets the context and prefs fields that those paths use.
 */
package com.eric.wewo.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.eric.wewo.StringDecoder;
import com.eric.wewo.data.CrashReportResources;
import com.eric.wewo.data.ReportingInteractionMode;
import com.ully.android.StatLog;

import unnamed.ReportListener;

public class CrashReportNotifier implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String logTag = StringDecoder.decode("");

    // 通知栏有关参数
    public static final String smallIconKey = StringDecoder.decode("");
    public static final String tickerTextKey = StringDecoder.decode("");
    public static final String titleKey = StringDecoder.decode("");
    public static final String textKey = StringDecoder.decode("");
    public static final String infoIconKey = StringDecoder.decode("");
    public static final String dialogTitleKey = StringDecoder.decode("");
    public static final String dialogTextKey = StringDecoder.decode("");
    public static final String subjectKey = StringDecoder.decode("");

    public static final String blankKey = StringDecoder.decode("");

    public static final String reportSuffixKey = StringDecoder.decode("");

    // 偏好设置键值标识(boolean类型),是否开启自动错误上报,默认开启
    private static final String enabledPrefKey = StringDecoder.decode("");

    // 回调接口
    private ReportListener reportListener;

    /**
     * Set by register; startReporting reads it for the package name and the application context,
     * so it stays null until register runs.
     */
    private Context context = null;

    // 默认开启自动上报
    public void register(Context context, ReportListener listener) {
        this.reportListener = listener;
        this.context = context;

        // 侦听偏好设置变化
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // 开启或者关闭错误日志上报
        boolean reportingEnabled = false;
        // The read is guarded, so a stored value that makes getBoolean throw, such as one of
        // another type, leaves reporting off.
        try { reportingEnabled = prefs.getBoolean(enabledPrefKey, true); }catch(Exception ex){}

        // 如果开启自动上报，则启动错误上报，否则不启动
        if (reportingEnabled) {
            startReporting();
            if(StatLog.isEnabled()) { StatLog.info(logTag,StringDecoder.decode("")); }
        } else {
            if(StatLog.isEnabled()) { StatLog.info(logTag,StringDecoder.decode(""),this.context.getPackageName());}
        }
    }

    // 偏好管理
    SharedPreferences prefs = null;

    /**
     * 开启自动错误上报
     */
    private void startReporting() {
        // The URI, listener, interaction mode and notification args are all set on the sender
        // before init, and init gets the application context rather than the context passed to
        // register.
        if(StatLog.isEnabled()) {
            StatLog.info(logTag,StringDecoder.decode(""),
                    context.getPackageName(),StringDecoder.decode(""));
        }

        // 初始化错误日志上传类
        final CrashReportSender sender = CrashReportSender.getInstance();

        // 初始化错误日志上传请求地址
        CrashReportSender.setReportUri(getReportUri());

        // 回调接口
        CrashReportSender.setListener(reportListener);

        // 默认通知栏
        sender.setInteractionMode(getInteractionMode());

        // building notification args
        sender.setNotificationArgs(buildNotificationArgs());

        // 使用应用上下文初始化
        sender.init(context.getApplicationContext());
        if (StatLog.isEnabled()) {
            sender.checkReports();
        }
    }

    // 日志上传的地址,规定上传的地址
    public Uri getReportUri() {
        // The URI is a decoded prefix, then getReportPath's value, then a decoded suffix, so
        // overriding getReportPath in a subclass changes only the middle part.
        return Uri.parse(StringDecoder.decode("") + getReportPath() + StringDecoder.decode(""));
    }

    // 日志上传路径
    public String getReportPath() {
        return StringDecoder.decode("");
    }

    // 默认通知栏
    ReportingInteractionMode getInteractionMode() {
        // Fixed to NOTIFICATION, which matches the notification-related ids that
        // buildNotificationArgs supplies.
        return ReportingInteractionMode.NOTIFICATION;
    }

    /**
     * 构建通知栏参数
     */
    public Bundle buildNotificationArgs() {
        // The Bundle ends up with seven int entries: two framework drawables for the small and
        // info icons, and five string ids from CrashReportResources; crashSubjectId is not
        // included.
        Bundle args = new Bundle();
        args.putInt(smallIconKey, android.R.drawable.stat_notify_error);
        args.putInt(tickerTextKey, CrashReportResources.crashNotifTickerTextId);
        args.putInt(titleKey, CrashReportResources.crashNotifTitleId);
        args.putInt(textKey, CrashReportResources.crashNotifTextId);
        args.putInt(infoIconKey, android.R.drawable.ic_dialog_info);
        args.putInt(dialogTitleKey, CrashReportResources.crashDialogTitleId);
        args.putInt(dialogTextKey, CrashReportResources.crashDialogTextId);
        return args;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to any other key are ignored.
        if (enabledPrefKey.equals(key)) {
            boolean reportingEnabled = false;
            // The value is read through the stored this.prefs rather than the callback argument,
            // which is the instance register subscribed to.
            try { reportingEnabled = this.prefs.getBoolean(enabledPrefKey, true); }catch(Exception ex){}
            if (reportingEnabled) {
                // Turning the preference back on reruns the whole setup, so the sender is
                // reconfigured and initialised again each time.
                startReporting();
            } else {
                // Switching off only disables the singleton; this listener stays registered, so a
                // later change can enable reporting again.
                CrashReportSender.getInstance().disable();
            }
        }
    }
}
