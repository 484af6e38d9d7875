// Stand-in for the rotate detector of the app's copy of a multitouch package: reports the change
// of the angle of the line through the first two pointers.
package com.green.muiltitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        /** Return true to take the delta as handled; false lets it grow until handled. */
        boolean onRotate(RotateGestureDetector detector);

        /** Return false to not start the gesture (asked again on the next move). */
        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private float previousAngle;
    private float currentAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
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
        currentAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            end();
        }
        if (!inProgress) {
            previousAngle = currentAngle;
            inProgress = listener.onRotateBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && listener.onRotate(this)) {
            previousAngle = currentAngle;
        }
        return true;
    }

    /** Degrees turned since the angle last handled by onRotate (or the start), in (-180, 180]. */
    public float getRotationDegreesDelta() {
        float delta = currentAngle - previousAngle;
        if (delta > 180) {
            delta -= 360;
        } else if (delta <= -180) {
            delta += 360;
        }
        return delta;
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.onRotateEnd(this);
        }
    }
}
