/*
 * Hosts the camera preview around a CameraView. onCreate reads the entrance extras, and each
 * lifecycle callback passes create, start, resume, pause, stop or destroy on to the view only
 * while permissionGranted is true; the permission base class sets that flag through
 * onPermissionGranted. The activity is also the view's host for finishing with a result, closing
 * and opening settings. It listens to the accelerometer from onResume to onPause and feeds device
 * orientation to the view. Secure-camera intents make it show over the lock screen and finish on
 * screen-off.
 */
package com.velvoro.module.camera.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.green.base.PermissionBaseActivity;
import com.green.utils.DensityUtils;
import com.velvoro.module.camera.view.CameraView;
import com.velvoro.module.setting.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;
import unnamed.CameraSettings;
import unnamed.EventTracker;

/**
 * Camera preview screen. With its permissions granted it passes lifecycle events to the CameraView
 * and autofocuses on a shake. In secure mode it closes when the screen turns off.
 */
public class PreviewActivity extends PermissionBaseActivity implements SensorEventListener, CameraView.CameraHost {
    /**
     * The intent extra keys are shared by start() and by the reads in onCreate and
     * onPermissionGranted.
     */
    public static String stickerPkgNameKey = "KEY_INTENT_ENTRANCE_DYNAMIC_STICKER_PKG_NAME";
    public static String stickerTagKey = "KEY_INTENT_ENTRANCE_DYNAMIC_STICKER_TAG";

    /**
     * Opens the preview with no entrance sticker and the special tag off.
     */
    public static void start(Context context) {
        start(context, null, false);
    }

    /**
     * stickerPkgName may be null. Both extras are read back in onCreate and onPermissionGranted.
     */
    public static void start(Context context, String stickerPkgName, boolean specialTag) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(stickerPkgNameKey, stickerPkgName);
        intent.putExtra(stickerTagKey, specialTag);
        context.startActivity(intent);
    }

    /**
     * Set only by handleSecureCameraIntent; onDestroy uses it to decide whether to unregister the
     * screen-off receiver.
     */
    private boolean secureCamera;
    private CameraView cameraView;
    /**
     * Starts false. If it is still false when onCreate runs, onHostCreated and the sticker setup
     * there are skipped, and onPermissionGranted does the sticker part later.
     */
    private boolean permissionGranted;
    private boolean firstLaunch = true;
    /**
     * 0 by default and 1 for a special-tag entrance; passed to the view as its UI control mode.
     */
    private int uiMode = 0;
    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;

    /**
     * Registered only in secure mode, so turning the screen off closes a preview shown over the
     * lock screen.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onPermissionGranted(boolean granted) {
        permissionGranted = granted;
        // firstLaunch stays true until the end of the first onResume, so only a grant that comes
        // after that restarts the camera.
        if (permissionGranted && !firstLaunch) {
            cameraView.restartCamera();
        }
        // cameraView is only assigned in onCreate, so this null check covers a grant that is
        // reported before onCreate has found the view.
        if (permissionGranted && cameraView != null) {
            cameraView.setEntranceDynamicStickerPkgName(getIntent().getStringExtra(stickerPkgNameKey));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A special-tag entrance is logged once and switches the view to UI mode 1.
            boolean specialTag = getIntent().getBooleanExtra(stickerTagKey, false);
            if (specialTag) {
                EventTracker.event("ai_camera").send();
                uiMode = 1;
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_preview);
        // The multiplication by 1f forces float division. For example, 1080x1920 gives 0.5625,
        // whereas integer division would give 0.
        CameraSettings.setAspectRatio(DensityUtils.getScreenWidth(this) * 1f / DensityUtils.getScreenHeight(this));

        cameraView = findViewById(R.id.camera_view);
        cameraView.setUIControlMode(uiMode);
        cameraView.setCameraHost(this);
        // This runs after the view is set up. It may register the screen-off receiver.
        handleSecureCameraIntent();
        if (permissionGranted) {
            cameraView.onHostCreated();
            cameraView.setEntranceDynamicStickerPkgName(getIntent().getStringExtra(stickerPkgNameKey));
        }
        // Created here but enabled only in onResume with the permission granted, and disabled in
        // every onPause.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                cameraView.onOrientationChanged(orientation);
            }
        };

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    private void handleSecureCameraIntent() {
        if (getIntent() == null) {
            return;
        }
        String action = getIntent().getAction();
        // Either secure action turns on secure mode.
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            secureCamera = true;
        }
        if (secureCamera) {
            // If the window is missing, secureCamera stays true but no receiver is registered. The
            // try block in onDestroy absorbs the failed unregister that follows.
            if (getWindow() == null) {
                return;
            }
            // The lock-screen flag is set directly on the window attributes, before the receiver
            // is registered.
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (permissionGranted) {
            // Each start selects the default camera again, since onStop released it.
            cameraView.selectDefaultCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionGranted) {
            cameraView.resumeCamera();
            orientationListener.enable();
        }
        // Cleared after the first resume whether or not the permission was granted. From then on,
        // a grant restarts the camera.
        firstLaunch = false;
        // The accelerometer is registered at the fastest rate even without the permission;
        // checkShake applies the permission check itself.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    @NonNull
    protected List<String> requiredPermissions() {
        // Both the camera and external storage write permissions must be granted.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    protected int permissionTipResId() {
        return R.string.tips_of_camera_permission;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // Orientation updates stop on every pause, matching the enable in onResume.
        orientationListener.disable();
        if (permissionGranted) {
            cameraView.pauseCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionGranted) {
            // The camera is released on stop and picked again in onStart.
            cameraView.releaseCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionGranted) {
            cameraView.onHostDestroyed();
        }
        if (secureCamera) {
            // Unregistering a receiver that was never registered throws, so any exception is
            // swallowed here.
            try {
                unregisterReceiver(screenOffReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setResultAndFinish(int resultCode, Intent result) {
        setResult(resultCode, result);
        finish();
    }

    @Override
    public void close() {
        // Closing goes through onBackPressed, so the camera view still gets the first chance to
        // consume it.
        onBackPressed();
    }

    @Override
    public void openSettings() {
        EventTracker.event("camera_setting_c").send();
        SettingActivity.launch(this);
    }

    @Override
    public void onBackPressed() {
        // The camera view takes back first, for its done screen or an open panel.
        if (cameraView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are checked; onAccuracyChanged is ignored.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            checkShake(event);
        }
    }

    /**
     * Compares squared magnitudes to avoid a square root. 1.08 g² is about 1.039 g, roughly 10.19
     * m/s². It only triggers with the permissions granted.
     */
    private void checkShake(SensorEvent event) {
        float[] values = event.values;
        float x = values[0], y = values[1], z = values[2];
        float squaredMagnitude = x * x + y * y + z * z;
        // squared earth gravity
        float gravitySquared = 96.17039F;
        // big enough
        if (squaredMagnitude / gravitySquared >= 1.08 && permissionGranted) {
            cameraView.autoFocus();
        }
    }

    @Override
    public String getPageName() {
        // Reports "finish" while the done view shows, otherwise "photo"; a missing view also gives
        // "photo".
        if (cameraView != null && cameraView.isDoneViewVisible()) {
            return "finish";
        }
        return "photo";
    }
}
