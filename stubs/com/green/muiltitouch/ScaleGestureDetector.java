// Stand-in for the scale detector of the app's copy of a multitouch package: reports the change
// of the distance between the first two pointers as a scale factor.
package com.green.muiltitouch;

import android.content.Context;
import android.view.MotionEvent;

public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        /** Return true to take the factor as handled; false lets it grow until handled. */
        boolean onScale(ScaleGestureDetector detector);

        /** Return false to not start the gesture (asked again on the next move). */
        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    private final OnScaleGestureListener listener;
    private boolean inProgress;
    private float previousSpan;
    private float currentSpan;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            end();
            return true;
        }
        if (event.getPointerCount() < 2) {
            return false;
        }
        currentSpan = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            end();
        }
        if (!inProgress) {
            previousSpan = currentSpan;
            inProgress = listener.onScaleBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && listener.onScale(this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    /** Current span over the span last handled by onScale (or at the start). */
    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.onScaleEnd(this);
        }
    }
}
