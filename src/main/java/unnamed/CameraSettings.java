/*
 * Static getters and setters over one SharedPreferences file, fetched from the application
 * instance on every call, so they work anywhere once the application exists. Setters use apply(),
 * which updates the in-memory values at once and writes to disk later, so a get right after a set
 * already sees the new value. Integer modes are the positions used by the panel's ButtonType
 * arrays, and getters fall back to defaults (camera 0, flash off, timer off, 3:4, sound on) when
 * nothing was stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvoro.module.AppApplication;

/**
 * The camera's stored settings (camera id, flash, timer, size mode, shutter sound, screen aspect),
 * kept in the "camera_settings" preferences.
 */
public class CameraSettings {
    /**
     * Renaming a key orphans its stored value, and the getter then returns its default.
     */
    private static final String PREFS_NAME = "camera_settings";
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_FLASH_MODE = "flash_mode";
    private static final String KEY_TIMER_MODE = "timer_mode";
    private static final String KEY_SIZE_MODE = "size_mode";
    private static final String KEY_SHUTTER_SOUND = "shutter_sound";
    private static final String KEY_ASPECT_RATIO = "aspect_ratio";

    private static final int JPEG_QUALITY = 95;

    /**
     * Flash modes: a mode is an index into names, which are Camera.Parameters' flash values.
     */
    public static class FlashModes {
        /**
         * Order matters: positions 0..3 match ButtonType.FLASH values, so index 1 selects the
         * camera flash string "auto".
         */
        public static final String[] names = {"off", "auto", "on", "torch"};
        /**
         * Each id equals its own position in names.
         */
        public static final int[] ids = {0, 1, 2, 3};
    }

    private static SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Default 0 is the first camera Android numbers.
     */
    public static int getCameraId() {
        return prefs().getInt(KEY_CAMERA_ID, 0);
    }

    public static void setCameraId(int cameraId) {
        prefs().edit().putInt(KEY_CAMERA_ID, cameraId).apply();
    }

    /**
     * An index into FlashModes.names; 0 (off) by default.
     */
    public static int getFlashMode() {
        return prefs().getInt(KEY_FLASH_MODE, 0);
    }

    public static void setFlashMode(int mode) {
        prefs().edit().putInt(KEY_FLASH_MODE, mode).apply();
    }

    /**
     * The timer's value; 0 (off) by default.
     */
    public static int getTimerMode() {
        return prefs().getInt(KEY_TIMER_MODE, 0);
    }

    public static void setTimerMode(int mode) {
        prefs().edit().putInt(KEY_TIMER_MODE, mode).apply();
    }

    /**
     * 0 for 3:4, 1 for 1:1, 2 for full screen.
     */
    public static int getSizeMode() {
        return prefs().getInt(KEY_SIZE_MODE, 0);
    }

    public static void setSizeMode(int mode) {
        prefs().edit().putInt(KEY_SIZE_MODE, mode).apply();
    }

    public static boolean isShutterSoundOn() {
        return prefs().getBoolean(KEY_SHUTTER_SOUND, true);
    }

    public static void setShutterSoundOn(boolean on) {
        prefs().edit().putBoolean(KEY_SHUTTER_SOUND, on).apply();
    }

    /**
     * The screen's width / height, which the camera matches its preview to.
     */
    public static void setAspectRatio(float ratio) {
        // Stored as given; getTargetRatio flips values below 1.
        prefs().edit().putFloat(KEY_ASPECT_RATIO, ratio).apply();
    }

    /**
     * The stored aspect ratio as long side / short side (for example 1.78 for a 9:16 screen);
     * 4/3 until setAspectRatio is called.
     */
    public static float getTargetRatio() {
        // The 0 default marks a ratio that was never stored.
        float ratio = prefs().getFloat(KEY_ASPECT_RATIO, 0f);
        if (ratio <= 0f) {
            return 4f / 3f;
        }
        // Example: a 1080x1920 portrait screen stored as 0.5625 returns 1 / 0.5625 ≈ 1.778; a
        // landscape 1.778 is returned unchanged.
        return ratio < 1f ? 1f / ratio : ratio;
    }

    /**
     * The preview runs through GL (GPUImage), so filters show live.
     */
    public static boolean isGlPreviewEnabled() {
        return true;
    }

    public static int getJpegQuality() {
        return JPEG_QUALITY;
    }

    /**
     * Front-camera pictures are mirrored, as the preview shows them.
     */
    public static boolean shouldMirror() {
        return true;
    }
}
