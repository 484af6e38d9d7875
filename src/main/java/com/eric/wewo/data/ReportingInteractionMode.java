package com.eric.wewo.data;

/**
 * How CrashReportSender offers a crash report to the user.
 */
public enum ReportingInteractionMode {
    /** A notification that opens CrashReportActivity when tapped. */
    NOTIFICATION,
    /** CrashReportActivity is started directly. */
    DIALOG
}
