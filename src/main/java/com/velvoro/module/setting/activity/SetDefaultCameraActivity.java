/*
 * Fires the secure still-image camera intent so the user can pick a default handler, then
 * finishes. onCreate enables DefaultCameraActivity, starts the intent for a result, and in its
 * finally block puts that component back to its default state, so it is enabled only around the
 * launch. Both onActivityResult and onStop run applyDefaultCameraResult, which logs a success
 * event when DefaultCameraHelper.isDefaultCamera holds and then finishes.
 */
package com.velvoro.module.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.velvoro.module.setting.DefaultCameraHelper;

import unnamed.StatsReporter;

public class SetDefaultCameraActivity extends Activity {
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 临时启用 DefaultCameraActivity 后请求选择默认相机
        final PackageManager packageManager = getPackageManager();
        final ComponentName cName = new ComponentName(this, DefaultCameraActivity.class);
        // DONT_KILL_APP keeps this process alive while the component state changes. The finally
        // block below reverts the state even if startActivityForResult throws.
        packageManager.setComponentEnabledSetting(cName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("intent_extra_choose_default_camera", true);
        intent.putExtra("intent_extra_camera_activity_from_internal", true);
        try {
            // A SecurityException finishes the activity at once, with no event logged.
            startActivityForResult(intent, 0);
        } catch (SecurityException e) {
            finish();
        } finally {
            packageManager.setComponentEnabledSetting(cName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        applyDefaultCameraResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        applyDefaultCameraResult();
    }

    private void applyDefaultCameraResult() {
        if (DefaultCameraHelper.isDefaultCamera(this)) {
            StatsReporter.logDefaultCamera(true);
        }
        finish();
    }
}
