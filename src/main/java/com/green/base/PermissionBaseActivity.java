/*
 * Subclasses list permissions in requiredPermissions and get exactly one onPermissionGranted call
 * with the outcome. onCreate checks each permission against the application context and asks for
 * the missing ones in one request. onRequestPermissionsResult counts the answer as granted only
 * when every result is granted.
 */
package com.green.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.velvoro.module.AppApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen that needs runtime permissions: it asks for the missing ones when created, shows its
 * tip when one is refused, and reports the answer to onPermissionGranted (at once when all are
 * already granted).
 */
public class PermissionBaseActivity extends BaseActivity {
    /**
     * Lets onRequestPermissionsResult ignore answers to other requests made on the same activity.
     */
    private static final int REQUEST_PERMISSIONS = 0x7e01;

    /**
     * Checks against the application object, so it works without an Activity.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @NonNull
    protected List<String> requiredPermissions() {
        return Collections.emptyList();
    }

    /**
     * The tip shown when a permission is refused; 0 for none.
     */
    protected int permissionTipResId() {
        return 0;
    }

    protected void onPermissionGranted(boolean granted) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen being finished for an app restart asks for nothing and calls nothing.
        if (skipLifecycle) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        // Also true when no permissions are listed; the callback then runs inside onCreate, before
        // the screen is even started.
        if (missing.isEmpty()) {
            onPermissionGranted(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty result array, which comes when the request was interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Any single refusal wins: results [GRANTED, DENIED] give false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The tip shows for any refusal, including one the user made earlier with "don't ask
        // again".
        if (!granted && permissionTipResId() != 0) {
            Toast.makeText(this, permissionTipResId(), Toast.LENGTH_LONG).show();
        }
        onPermissionGranted(granted);
    }
}
