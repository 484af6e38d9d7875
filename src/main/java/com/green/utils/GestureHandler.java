/*
 * Routes touch events to three detectors and relays what they report to a single TouchCallback.
 * Every event reaches the general gesture detector. Single-pointer events also drive a tracking
 * flag that reports a gesture start on down and an end on up or cancel. Two-pointer events go to
 * the scale detector and then to the rotate detector. The listener methods hand the detectors'
 * callbacks to matching TouchCallback methods, and their boolean results go back to the detectors.
 */
package com.green.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import com.green.muiltitouch.GestureDetector;
import com.green.muiltitouch.RotateGestureDetector;
import com.green.muiltitouch.ScaleGestureDetector;

public class GestureHandler implements GestureDetector.OnGestureListener,
                                       RotateGestureDetector.OnRotateGestureListener,
                                       ScaleGestureDetector.OnScaleGestureListener {
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private TouchCallback listener;
    /**
     * Set by a single-pointer down and cleared on up or cancel, so onGestureStart is reported once
     * per gesture even if downs repeat.
     */
    private boolean tracking;
    private GestureDetector gestureDetector;

    public GestureHandler(Context context, @NonNull TouchCallback listener){
        this.listener=listener;
        gestureDetector = new GestureDetector(context, this, null, true);
        scaleDetector = new ScaleGestureDetector(context, this);
        rotateDetector = new RotateGestureDetector(context, this);
    }

    public void handleTouch(MotionEvent e) {
        Log.d("Test", "do scale rotation");
        int count=e.getPointerCount();
        // Called before the pointer-count branch, so this detector also sees the events that carry
        // two or more pointers.
        gestureDetector.onTouchEvent(e);
        if(count==1){//处理拖动、点击、按压事件
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (!tracking) {
                        tracking = true;
                        notifyGestureStart(e);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                // Ends tracking and reports the end even when no start was reported; the next
                // single-pointer down begins a new gesture.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    tracking = false;
                    notifyGestureEnd(e);
                    break;
                }
                default:
                    break;
            }
        }
        else if(count==2) {//处理缩放，旋转事件
            // With two pointers, both detectors receive the same event in this order, so scaling
            // and rotation can be reported together; events with three or more pointers reach only
            // the general detector.
            Log.d("Test", "do scale");
            scaleDetector.onTouchEvent(e);
            Log.d("Test", "do rotation");
            rotateDetector.onTouchEvent(e);
        }
    }


    public void notifyGestureStart(MotionEvent e) {
        listener.onGestureStart(e);
    }


    public void notifyGestureEnd(MotionEvent e) {
        listener.onGestureEnd(e);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returns false and does not notify the listener; the listener learns about downs only
        // through onGestureStart from handleTouch.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // The tap result from the listener is returned to the detector unchanged.
        return listener.onSingleTap(motionEvent);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return listener.onScroll2(e1,e2,distanceX,distanceY);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        listener.onLongPress2(motionEvent);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return listener.onFling2(e1,e2,velocityX,velocityY);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener.onScale2(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return listener.onScaleBegin2(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd2(detector);
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return listener.onRotate2(detector);
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return listener.onRotateBegin2(detector);
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        listener.onRotateEnd2(detector);
    }


    /**
     * Receives the gestures: onGestureStart and onGestureEnd come from handleTouch, and every
     * other method is reached only by relaying a detector callback.
     */
    public interface TouchCallback {
        void onGestureStart(MotionEvent e);
        void onGestureEnd(MotionEvent e);

        boolean onSingleTap(MotionEvent e);
        void onLongPress2(MotionEvent e);
        boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScale2(ScaleGestureDetector detector);
        boolean onScaleBegin2(ScaleGestureDetector detector);
        void onScaleEnd2(ScaleGestureDetector detector);

        boolean onRotate2(RotateGestureDetector detector);
        boolean onRotateBegin2(RotateGestureDetector detector);
        void onRotateEnd2(RotateGestureDetector detector);
    }
}
