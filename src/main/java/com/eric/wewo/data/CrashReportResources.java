/*
 * Collects in one place the Android resource ids used by the crash-report flow. These are string
 * ids for the crash notification and dialog, the layout of the report screen with its confirm and
 * cancel buttons, and a subject string.
 */
package com.eric.wewo.data;

import com.eric.wewo.R;
import com.eric.wewo.StringDecoder;

/**
 * 崩溃信息上传相关资源
 *
 */

public final class CrashReportResources {
    public static final String emptyKey = StringDecoder.decode("");

    //上报提示信息
    public static final int crashNotifTickerTextId  = R.string.crash_notif_ticker_text;
    public static final int crashNotifTitleId       = R.string.crash_notif_title;
    public static final int crashNotifTextId        = R.string.crash_notif_text;
    public static final int crashDialogTitleId      = R.string.crash_dialog_title;
    public static final int crashDialogTextId       = R.string.crash_dialog_text;

    /**
     * CrashReportController inflates this layout and looks up the two button ids below in it,
     * while CrashReportNotifier puts the string ids above into its notification Bundle.
     */
    public static final int crashReportLayoutId     = R.layout.crash_report;
    public static final int sureReportId            = R.id.sure_report;
    public static final int cancelReportId          = R.id.cancel_report;

    public static final int crashSubjectId          = R.string.crash_subject;
}
