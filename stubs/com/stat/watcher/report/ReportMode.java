/*
 * Stand-in for the stats SDK's report modes (send now, with the common batch, or later).
 */
package com.stat.watcher.report;

public enum ReportMode {
    now, common, lazy
}
