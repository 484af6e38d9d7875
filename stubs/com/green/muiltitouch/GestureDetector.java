// Stand-in for the gesture detector of the app's copy of a multitouch package: down, press, tap,
// scroll, long press and fling, worked out by the platform's android.view.GestureDetector.
package com.green.muiltitouch;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

public class GestureDetector {

    public interface OnGestureListener {
        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private final android.view.GestureDetector detector;
    private final boolean ignoreMultitouch;
    /** Set when a second pointer went down while multitouch is ignored; cleared by the next down. */
    private boolean ignoringGesture;

    /**
     * handler: the thread the delayed callbacks (press, long press) run on; null for the current
     * thread. ignoreMultitouch: a second pointer ends the gesture and the rest of it is ignored.
     */
    public GestureDetector(Context context, final OnGestureListener listener, Handler handler,
                           boolean ignoreMultitouch) {
        this.ignoreMultitouch = ignoreMultitouch;
        detector = new android.view.GestureDetector(context,
                new android.view.GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return listener.onDown(e);
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                        listener.onShowPress(e);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return listener.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                            float distanceY) {
                        return listener.onScroll(e1, e2, distanceX, distanceY);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        listener.onLongPress(e);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        return listener.onFling(e1, e2, velocityX, velocityY);
                    }
                }, handler);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (ignoreMultitouch) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                ignoringGesture = false;
            } else if (ignoringGesture) {
                return false;
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // Cancel so no tap, long press or fling comes out of a multi-pointer gesture.
                ignoringGesture = true;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                detector.onTouchEvent(cancel);
                cancel.recycle();
                return false;
            }
        }
        return detector.onTouchEvent(event);
    }
}
