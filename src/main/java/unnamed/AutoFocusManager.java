/*
 * Turns a touch on the preview into a camera focus. focusAt checks the controller and the support
 * flag, marks focusing, shows the ring through FocusCallback, then sets the focus area and starts
 * auto focus. The camera's callback clears focusing, and isFocusing reads it, which is why the
 * flag is volatile. Until setAutoFocusSupported(true) is called, every request only resets the
 * focus.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;

/**
 * Focuses the camera on a point of the preview: maps the point to the camera's focus area, runs
 * the camera's auto focus and shows it through the FocusCallback.
 */
public class AutoFocusManager {

    /**
     * The preview whose camera is focused.
     */
    public interface FocusListener {
        CameraController getCameraController();

        int getPreviewWidth();

        int getPreviewHeight();
    }

    /** Half the side of the focus area, in the camera's -1000..1000 coordinates. */
    private static final int AREA_HALF_SIZE = 100;

    private final FocusListener listener;
    private final FocusCallback callback;
    private boolean autoFocusSupported;
    private volatile boolean focusing;

    public AutoFocusManager(FocusListener listener, FocusCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    public void setAutoFocusSupported(boolean supported) {
        autoFocusSupported = supported;
    }

    public boolean isFocusing() {
        return focusing;
    }

    /**
     * Focuses where the finger touched the preview.
     */
    public void focusOn(MotionEvent event) {
        focusAt((int) event.getX(), (int) event.getY());
    }

    /**
     * Focuses at the point in view pixels; (-1, -1) focuses the centre without showing a ring.
     */
    public void focusAt(int x, int y) {
        CameraController controller = listener.getCameraController();
        if (controller == null || !autoFocusSupported) {
            callback.resetFocus();
            return;
        }
        int width = listener.getPreviewWidth();
        int height = listener.getPreviewHeight();
        // Negative coordinates fall back to the preview centre: on a 1080x1920 preview, (-1, -1)
        // targets (540, 960), while showFocus still receives the raw -1 values.
        float centerX = x < 0 ? width / 2f : x;
        float centerY = y < 0 ? height / 2f : y;
        focusing = true;
        callback.showFocus(x, y);
        try {
            controller.setFocusArea(toCameraArea(controller, centerX, centerY, width, height));
            controller.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusing = false;
                    callback.onFocusFinished();
                }
            });
        } catch (RuntimeException e) {
            // the camera was closed meanwhile
            focusing = false;
            callback.resetFocus();
        }
    }

    /**
     * The view point turned back through the preview's mirror and rotation into the camera's
     * -1000..1000 coordinates, as a square area clipped to them.
     */
    private static Rect toCameraArea(CameraController controller, float x, float y, int width, int height) {
        // The forward matrix maps camera coordinates to view pixels by mirroring for the front
        // camera, rotating by the display orientation, scaling 2000 units to the view size and
        // moving the origin to the view centre. Inverting it takes a view point back into camera
        // coordinates. Example: a back camera at orientation 0 on a 1000x2000 view maps (500,
        // 1000) back to (0, 0).
        Matrix matrix = new Matrix();
        matrix.setScale(controller.isFrontCamera() ? -1 : 1, 1);
        matrix.postRotate(controller.getDisplayOrientation());
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // AREA_HALF_SIZE 100 gives a 200-unit square centred on the point.
        RectF area = new RectF(point[0] - AREA_HALF_SIZE, point[1] - AREA_HALF_SIZE,
                point[0] + AREA_HALF_SIZE, point[1] + AREA_HALF_SIZE);
        // Clips a point near the edge: a centre at x 950 gives 850..1000 instead of 850..1050.
        area.intersect(-1000, -1000, 1000, 1000);
        Rect rect = new Rect();
        // Rounds to whole units, since the camera area takes an integer Rect.
        area.round(rect);
        return rect;
    }
}
