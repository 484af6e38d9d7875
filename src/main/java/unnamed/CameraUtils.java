/*
 * Static helpers that query the cameras through android.hardware.Camera's static calls, check for
 * OpenGL ES 2.0 support, name the next picture file and register a written picture with the
 * MediaStore. getOutputMediaFile only names a file in the public Pictures folder, creating the
 * folder if needed. insertImage reads the file's length and modified time, so it has to run after
 * the picture's bytes are written to that same File.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velvoro.module.AppApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import photo.editor.pro.selfie.R;

/**
 * The camera devices, the files pictures are saved to, and their MediaStore entries.
 */
public class CameraUtils {
    /** getOutputMediaFile type for a JPEG picture. */
    private static final int MEDIA_TYPE_IMAGE = 1;

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static boolean hasCamera() {
        return getCameraCount() > 0;
    }

    /**
     * An invalid id makes getCameraInfo throw RuntimeException, which reads as not front-facing.
     */
    public static boolean isFrontCamera(int cameraId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Whether the camera's frames can reach GL as external (OES) textures, which Android gives with
     * OpenGL ES 2.0.
     */
    public static boolean supportsOes() {
        ActivityManager manager = (ActivityManager) AppApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager reads as unsupported.
        return manager != null && manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * A new file named after the time in the Pictures/<app name> folder, or null for another type
     * or when the folder cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppApplication.getInstance().getString(R.string.app_name));
        // An existing folder is used as is; if mkdirs fails, the method returns null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Milliseconds in the name keep pictures taken within one second apart; Locale.US keeps
        // the digits ASCII whatever the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // The file is only named here, not created.
        return new File(dir, "IMG_" + stamp + ".jpg");
    }

    /**
     * Adds the saved picture to the MediaStore and returns its Uri, or null if the insert fails.
     */
    public static Uri insertImage(Context context, File file, String mimeType, long dateTaken,
                                  Location location, int orientation, int width, int height) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        // The title drops the extension: "IMG_a.jpg" gives "IMG_a"; dot > 0 keeps a name beginning
        // with its only dot, such as ".jpg", whole.
        values.put(MediaStore.Images.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        // dateTaken is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, hence /
        // 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        // For a missing file lastModified and length return 0, so the entry then records 0 for
        // both.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Location is optional; without it no coordinates are stored.
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        try {
            // Any RuntimeException from the resolver yields null, the same result as an insert
            // that returns null.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
