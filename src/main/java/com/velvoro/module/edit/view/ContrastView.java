/*
 * Compare button: a touch down calls onPress, and an up or cancel calls onRelease. pressed makes
 * sure each press gets exactly one release. Without a listener the view behaves as a plain
 * ImageView, and swapping listeners during a press releases the old one first.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import photo.editor.pro.selfie.R;

import unnamed.EventTracker;

/**
 * Compare button: while it is held the tool shows the original photo (onPress), and letting go
 * shows the edit again (onRelease).
 */
public class ContrastView extends ImageView {

    private TouchListener listener;
    private boolean pressed;

    public ContrastView(Context context) {
        this(context, null);
    }

    public ContrastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContrastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps an image set in the layout and falls back to the compare icon otherwise.
        if (getDrawable() == null) {
            setImageResource(R.drawable.icon_contrast);
        }
        setContentDescription(getResources().getString(R.string.contrast_desc));
    }

    /**
     * A null listener turns the button off. A press still held ends first.
     */
    public void setOnContrastViewTouchListener(TouchListener listener) {
        // The old listener gets onRelease for its unfinished press. Clearing pressed also stops
        // the later up event from sending onRelease to the new listener, which never saw onPress.
        if (pressed && this.listener != null) {
            this.listener.onRelease();
        }
        pressed = false;
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                listener.onPress();
                // Every press sends a "contrast_c" event carrying the listener's getStatisticsName
                // under "eb_key1".
                EventTracker.event("contrast_c").put("eb_key1", listener.getStatisticsName()).send();
                // Returning true on down makes the matching up or cancel event come back to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    listener.onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    public interface TouchListener {
        void onPress();

        void onRelease();

        String getStatisticsName();
    }
}
