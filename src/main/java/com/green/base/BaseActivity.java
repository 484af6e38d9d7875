/*
 * Tells a screen rebuilt from saved state in a fresh process apart from an ordinary one by a
 * static flag that only a normal onCreate sets. In the first case it restarts the app from its
 * launch intent. Subclasses must check skipLifecycle right after super.onCreate and stop early.
 * Each screen also times its stay with a PageStayTimer, started in onResume and stopped in
 * onPause.
 */
package com.green.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import unnamed.PageStayTimer;

/**
 * Base of the app's screens. When the system restores a screen into a new process, the app's
 * start-up state is gone: the screen sets skipLifecycle, finishes and the app starts again from
 * its launcher.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it lives as long as the process and is false again in every new one.
     */
    private static boolean processStarted;

    protected boolean skipLifecycle;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected PageStayTimer pageTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rotation inside a running process has saved state but processStarted true, so the
        // screen stays. A restore after the process was killed has saved state and processStarted
        // false, so the app restarts.
        skipLifecycle = savedInstanceState != null && !processStarted;
        pageTracker = new PageStayTimer(getPageName());
        if (skipLifecycle) {
            Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // null when the package has no launcher activity; the screen then only finishes.
            if (launcher != null) {
                // CLEAR_TASK, which needs NEW_TASK, removes the restored task's other screens too,
                // so none of them is rebuilt without start-up state.
                startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            finish();
            return;
        }
        processStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageTracker.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageTracker.stop();
    }

    /**
     * The page's name in the statistics; null for a page that reports none.
     */
    public String getPageName() {
        return null;
    }
}
