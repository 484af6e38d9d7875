/*
 * Stand-in for the stats SDK's event uploader: it writes each event to Logcat with the mode it
 * was given, and keeps and sends nothing.
 */
package com.stat.watcher.report;

import android.util.Log;

import unnamed.StatConfig;
import unnamed.StatEvent;

public final class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(StatEvent event) {
        Log.d(StatConfig.TAG, "event " + event);
    }

    public void reportCommon(StatEvent event) {
        Log.d(StatConfig.TAG, "event (" + ReportMode.common + ") " + event);
    }

    public void reportNow(StatEvent event) {
        Log.d(StatConfig.TAG, "event (" + ReportMode.now + ") " + event);
    }

    public void reportLazy(StatEvent event) {
        Log.d(StatConfig.TAG, "event (" + ReportMode.lazy + ") " + event);
    }
}
