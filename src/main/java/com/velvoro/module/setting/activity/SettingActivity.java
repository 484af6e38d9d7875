/*
 * Settings screen. onCreate binds the views and click listeners and sets the shutter-sound switch
 * from CameraSettings. onResume refreshes state each time the screen returns: the default-camera
 * group shows only while this app is not the default, and the support entry shows only when the
 * remote rating config exists with its switch at 1. Tapping the default-camera row runs a
 * camera-permission check, which opens the app details settings, requests the permission, or calls
 * DefaultCameraHelper.setAsDefaultCamera. The permission callback reruns the check without asking
 * again.
 */
package com.velvoro.module.setting.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.green.base.BaseActivity;
import com.velvoro.module.rate.GpReviewConfig;
import com.velvoro.module.rate.RateManager;
import com.velvoro.module.setting.DefaultCameraHelper;
import com.ully.android.StatLog;

import photo.editor.pro.selfie.R;

import unnamed.CameraSettings;
import unnamed.EventTracker;
import unnamed.ConfigManager;
import unnamed.AdManager;
import unnamed.StatsReporter;
import unnamed.MailHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ImageView backButton;
    private TextView defaultCameraText;
    private Switch defaultCameraSwitch;
    private TextView shutterSoundText;
    private Switch shutterSoundSwitch;
    private TextView contactUsView;
    private TextView supportUsView;
    private TextView privacyPolicyView;
    private Group defaultCameraGroup;
    /**
     * Recomputed on each requestCameraPermission call and read only inside that method.
     */
    private boolean cameraPermissionGranted;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        defaultCameraText = findViewById(R.id.default_camera);
        defaultCameraSwitch = findViewById(R.id.default_camera_switch);
        defaultCameraText = findViewById(R.id.default_camera);
        shutterSoundText = findViewById(R.id.shutter_sound);
        shutterSoundSwitch = findViewById(R.id.shutter_sound_switch);
        contactUsView = findViewById(R.id.contact_us);
        supportUsView = findViewById(R.id.support_us);
        defaultCameraGroup = findViewById(R.id.default_camera_group);
        privacyPolicyView = findViewById(R.id.privacy_policy);
        defaultCameraText.setOnClickListener(this);
        shutterSoundText.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        supportUsView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        // Set before the listener is attached, so restoring the saved value neither saves it again
        // nor logs a shutter-sound event.
        shutterSoundSwitch.setChecked(CameraSettings.isShutterSoundOn());
        shutterSoundSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public String getPageName() {
        return "setting";
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (defaultCameraText == v) {
            requestCameraPermission(true);
        } else if (shutterSoundText == v) {
            // Flipping the switch fires onCheckedChanged, which saves and logs the new value.
            // Tapping the label therefore does the same as tapping the switch.
            toggleSwitch(shutterSoundSwitch);
        } else if (contactUsView == v) {
            MailHelper.sendFeedback(this, "support@app.example");
            StatsReporter.logContactUs();
        } else if (supportUsView == v) {
            EventTracker.event("setting_support_c")
                    .send();
            RateManager.scheduleRate(this, "setting", 100L, true);
        } else if (privacyPolicyView == v) {
            AdManager.getInstance().showPrivacyPolicy(this);
        }
    }

    private void toggleSwitch(Switch view) {
        view.setChecked(!view.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the screen follows changes made through
        // SetDefaultCameraActivity.
        if (isDefaultCameraSet()) {
            defaultCameraSwitch.setChecked(true);
            defaultCameraGroup.setVisibility(View.GONE);
        } else {
            defaultCameraSwitch.setChecked(false);
            defaultCameraGroup.setVisibility(View.VISIBLE);
        }
        updateReviewVisibility();
    }

    private void updateReviewVisibility() {
        // When the config is not cached yet, a fetch is requested and the entry stays hidden. A
        // later onResume shows it if the config is cached by then and its switch is 1.
        GpReviewConfig config = ConfigManager.getInstance().getConfig(891, GpReviewConfig.class);
        if(config==null){
            StatLog.debug("GpReview","bean == null");
             ConfigManager.getInstance().requestConfig(891);
             supportUsView.setVisibility(View.GONE);
             return;
        }
        // Any value other than 1 hides the entry, including the 0 default when the key is missing.
        if(config.getAdSwitch()!=1){
            StatLog.debug("GpReview","funSwitch != 1");
            supportUsView.setVisibility(View.GONE);
            return;
        }
        supportUsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == shutterSoundSwitch) {
            CameraSettings.setShutterSoundOn(isChecked);
            StatsReporter.logShutterSound(isChecked);
        }
    }

    private boolean isDefaultCameraSet() {
        return DefaultCameraHelper.isDefaultCamera(this);
    }

    private void requestCameraPermission(boolean requestNow) {
        // Worked case: with the permission granted, permissions is empty and the else branch goes
        // straight to setAsDefaultCamera. Without it, permissions holds CAMERA, and when
        // requestNow is true the app either makes a request (if
        // shouldShowRequestPermissionRationale returns true) or opens its details settings page
        // (if it returns false).
        cameraPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        String[] permissions = new String[!cameraPermissionGranted ? 1 : 0];
        if (!cameraPermissionGranted) {
            permissions[0] = Manifest.permission.CAMERA;
        }
        if (permissions.length > 0 && requestNow) {
            // No rationale to show: open the app's details settings
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                try {
                    // The exception is swallowed if no activity handles the settings intent.
                    startActivity(intent);
                } catch (Exception ignore) {
                    // ignore
                }
            } else {
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        } else {
            // permission is granted or no request is wanted now
            if (cameraPermissionGranted) {
                DefaultCameraHelper.setAsDefaultCamera(this);
            }
        }
    }

    /**
     * Ignores the result arrays and rechecks the permission with requestNow false. A grant leads
     * to setAsDefaultCamera, and a denial does nothing, with no second prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request camera permission
        requestCameraPermission(false);
    }
}
