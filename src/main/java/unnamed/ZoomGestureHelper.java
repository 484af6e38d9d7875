/*
 * Sends every preview touch to a ScaleGestureDetector and maps the pinch span onto camera zoom
 * steps. onScaleBegin accepts a pinch only when a ZoomListener is set and the camera supports
 * zoom, and it records the span, the zoom and the maximum at that moment. onScale derives each new
 * zoom from those start values and the preview width, and sends it only when the step changes.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch to zoom: spreading two fingers across the whole preview width goes from the zoom at the
 * start of the pinch to the camera's largest zoom; pinching in goes back the same way.
 */
public class ZoomGestureHelper implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The preview being zoomed.
     */
    public interface ZoomListener {
        int getPreviewWidth();
    }

    private final CameraController cameraController;
    private final ScaleGestureDetector detector;
    private ZoomListener zoomListener;
    private float startSpan;
    private int startZoom;
    private int maxZoom;
    private int zoom;

    public ZoomGestureHelper(Context context, CameraController cameraController) {
        this.cameraController = cameraController;
        this.detector = new ScaleGestureDetector(context, this);
    }

    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    /**
     * Takes every touch of the preview, so a gesture stays with it.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (zoomListener == null || !cameraController.isZoomSupported()) {
            // Returning false makes the detector ignore this pinch, so onScale never runs without
            // a listener.
            return false;
        }
        startSpan = detector.getCurrentSpan();
        startZoom = cameraController.getZoom();
        maxZoom = cameraController.getMaxZoom();
        zoom = startZoom;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float width = zoomListener.getPreviewWidth();
        // Measured from the start span, not the previous event: with a preview 1000 px wide,
        // maxZoom 30 and start zoom 10, spreading from 200 to 700 px adds round(500 / 1000 * 30) =
        // 15, giving 25; the clamp keeps results between 0 and maxZoom.
        int next = startZoom + Math.round((detector.getCurrentSpan() - startSpan) / width * maxZoom);
        next = Math.max(0, Math.min(maxZoom, next));
        if (next != zoom) {
            zoom = next;
            cameraController.setZoom(zoom);
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
