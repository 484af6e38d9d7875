/*
 * Turns single-finger touches into either a delayed tap-to-focus or a horizontal swipe.
 * handleTouch feeds events to a GestureDetector, which calls back into this class. onDown posts
 * message 0, carrying a copy of the event, to a main-looper Handler with a 200 ms delay. If a
 * fling of more than 50 pixels sideways arrives first, the pending message is removed and the
 * swipe listener is told. Otherwise handleMessage asks the AutoFocusManager to focus on the copied
 * event, unless the swipe listener reports the gesture as consumed.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AutoFocusTouchHandler implements Handler.Callback, GestureDetector.OnGestureListener {
    private AutoFocusManager tapListener;
    private GestureDetector gestureDetector;
    private Handler handler;
    private TouchCallbackListener swipeListener;

    public AutoFocusTouchHandler(Context context, AutoFocusManager tapListener) {
        this.tapListener = tapListener;
        gestureDetector = new GestureDetector(context, this);
        // Bound to the main looper, so delayed focus messages run on the UI thread whichever
        // thread builds this handler.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public boolean handleTouch(MotionEvent event) {
        Log.d("Test", "do auto-focus");
        if (event.getPointerCount() > 1) {
            //point number >1,just ignore all touch event
            handler.removeCallbacksAndMessages(null);
            return false;
        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    public void setSwipeListener(TouchCallbackListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scheduleTapMessage(0, e, 200);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // Example: a fling from x=300 to x=200 gives 100 > 50, a left swipe. A 40-pixel move in
        // either direction matches neither branch, and the delayed tap still fires.
        if (e1.getX() - e2.getX() > 50) {
            handler.removeMessages(0);
            if (swipeListener != null) {
                swipeListener.onSwipeLeft();
            }
            return true;
        }
        if (e2.getX() - e1.getX() > 50) {
            handler.removeMessages(0);
            if (swipeListener != null) {
                swipeListener.onSwipeRight();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    private void scheduleTapMessage(int what, MotionEvent event, long delay) {
        Message message = Message.obtain();
        message.what = what;
        // Copies the event because the framework may recycle the original once dispatch ends,
        // before the 200 ms delay runs out.
        message.obj = MotionEvent.obtain(event);
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        MotionEvent motionEvent = (MotionEvent) msg.obj;
        switch (msg.what) {
            case 0:
                // A consumed swipe cancels the focus, and returning true marks the message as
                // handled.
                if (swipeListener != null && swipeListener.isConsumed()) {
                    return true;
                }
                if (tapListener != null) {
                    tapListener.focusOn(motionEvent);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public interface TouchCallbackListener {
        void onSwipeLeft();

        void onSwipeRight();

        boolean isConsumed();
    }
}
