/*
 * Hosts the crash-report screen: the constructor creates a CrashReportController, and onCreate
 * hands it this activity to build the view.
 */
package com.eric.wewo.report;

import android.app.Activity;
import android.os.Bundle;

public class CrashReportActivity extends Activity {
    //管理类
    private CrashReportController controller;

    public CrashReportActivity(){
        this.controller = new CrashReportController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.initView(this);
    }
}
