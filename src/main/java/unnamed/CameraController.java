/*
 * Wraps one android.hardware.Camera for its whole life: the constructor only records the id, init
 * opens the device and must run before any other call, and release closes it and nulls the handle,
 * so later calls throw NullPointerException until init runs again. Every setter reads a fresh
 * Camera.Parameters, changes one value and writes it back with setParameters, because a Parameters
 * object is a copy and edits to it do nothing until written. The orientation and facing worked out
 * in init are kept and read back through getters.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * One opened camera (android.hardware.Camera): picks its preview and picture sizes, turns its
 * preview to the screen and sets its focus, flash, zoom and picture rotation.
 */
public class CameraController {

    /**
     * A width/height pair detached from the Camera, since Camera.Size is an inner class tied to a
     * Camera instance.
     */
    public static class CameraSize {
        public int width;
        public int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Receives the JPEG bytes; takePicture wraps it in a Camera.PictureCallback and drops the
     * Camera argument.
     */
    public interface JpegCallback {
        void onPictureTaken(byte[] data);
    }

    private final int cameraId;
    private Camera camera;
    /**
     * Set from the camera's facing in init; false before init.
     */
    private boolean front;
    /**
     * Computed in init from the sensor's mount angle and the screen rotation, kept in 0..359.
     */
    private int displayOrientation;

    public CameraController(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Opens the camera and turns its preview for a screen at displayRotation degrees. The preview
     * size is the one whose long/short ratio is nearest targetRatio (the larger on a tie), the
     * picture size the largest of the same ratio. Throws RuntimeException when the camera cannot
     * be opened.
     */
    public void init(int displayRotation, float targetRatio) {
        // Camera.open throws RuntimeException for a bad id or a camera in use; nothing else is set
        // up then.
        camera = Camera.open(cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Example: a front sensor mounted at 270 on a screen at rotation 0 gives (360 - 270) % 360
        // = 90; the outer % 360 turns a sum of 0 into 0 rather than 360.
        if (front) {
            // the front preview is mirrored before it is turned
            displayOrientation = (360 - (info.orientation + displayRotation) % 360) % 360;
        } else {
            // Back camera: adding 360 before % keeps the result non-negative, e.g. sensor 90 with
            // screen 180 gives (90 - 180 + 360) % 360 = 270.
            displayOrientation = (info.orientation - displayRotation + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = nearestSize(parameters.getSupportedPreviewSizes(), targetRatio);
        parameters.setPreviewSize(preview.width, preview.height);
        // The picture matches the preview's actual ratio rather than the target, so the saved
        // photo has the same shape the preview showed.
        Camera.Size picture = nearestSize(parameters.getSupportedPictureSizes(), ratio(preview));
        parameters.setPictureSize(picture.width, picture.height);
        // One setParameters call applies both sizes; neither takes effect before it.
        camera.setParameters(parameters);
    }

    /**
     * Orientation-free: 1280x720 and 720x1280 both give 1.778, comparable with getTargetRatio's
     * long/short value.
     */
    private static float ratio(Camera.Size size) {
        return Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
    }

    /**
     * The first size seeds best; returns null for an empty list.
     */
    private static Camera.Size nearestSize(List<Camera.Size> sizes, float targetRatio) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            float diff = Math.abs(ratio(size) - targetRatio);
            float bestDiff = Math.abs(ratio(best) - targetRatio);
            // Ratios within 0.01 of the best count as a tie, won by the larger area. Example,
            // target 1.778: 1280x720 seeds; 1920x1080 ties and is larger, so it wins; 1440x1080
            // (diff 0.444) neither beats nor ties, so 1920x1080 stays.
            if (diff < bestDiff - 0.01f
                    || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * A second call does nothing, because the handle is null after the first.
     */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isFrontCamera() {
        return front;
    }

    /**
     * The turn, in degrees, that shows the camera's frames upright on the screen.
     */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public List<String> getSupportedFocusModes() {
        return camera.getParameters().getSupportedFocusModes();
    }

    public void setFocusMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(mode);
        camera.setParameters(parameters);
    }

    /**
     * Focuses and meters on the area, in the camera's -1000..1000 coordinates, where the camera
     * supports focus areas.
     */
    public void setFocusArea(Rect area) {
        Camera.Parameters parameters = camera.getParameters();
        // 1000 is the highest weight Camera.Area accepts; focus and metering share the one area.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
        // The two counts are checked apart, since a camera may support focus areas without
        // metering areas or the reverse; 0 means unsupported.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
    }

    /**
     * Starts a focus run; callback (may be null) hears when it ends.
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {
        // Cancelling first stops any focus run still going before the new one starts.
        camera.cancelAutoFocus();
        camera.autoFocus(callback);
    }

    public void autoFocus() {
        autoFocus(null);
    }

    /**
     * Sets the flash mode ("off", "auto", "on", "torch") where the camera has it; a camera without
     * that mode (a front camera without flash) is left as it is.
     */
    public void setFlashMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        // getSupportedFlashModes returns null on a camera with no flash, hence the null check
        // before contains.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public boolean isZoomSupported() {
        return camera.getParameters().isZoomSupported();
    }

    public int getMaxZoom() {
        return camera.getParameters().getMaxZoom();
    }

    public int getZoom() {
        return camera.getParameters().getZoom();
    }

    /**
     * Zoom indices run from 0 to getMaxZoom; check isZoomSupported first.
     */
    public void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    /**
     * The clockwise turn, in degrees, that shows the next picture upright.
     */
    public void setRotation(int rotation) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    public CameraSize getPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new CameraSize(size.width, size.height);
    }

    /**
     * The surface must be ready before startPreview is called.
     */
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Takes a picture at the JPEG quality (1-100) with the shutter sound the settings ask for; the
     * camera's preview stops until it is started again.
     */
    public void takePicture(Camera.ShutterCallback shutter, final JpegCallback callback, int jpegQuality) {
        // Quality and shutter sound are set on every shot, so a changed shutter-sound setting
        // applies from the next picture.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setJpegQuality(jpegQuality);
        camera.setParameters(parameters);
        camera.enableShutterSound(CameraSettings.isShutterSoundOn());
        // The shutter callback may be null; raw data is not asked for, only the JPEG.
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPictureTaken(data);
            }
        });
    }
}
