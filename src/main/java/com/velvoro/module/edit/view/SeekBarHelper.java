/*
 * Owns a SeekBar wrapped in a FrameLayout panel and passes its three callbacks on to a list of
 * listeners, in the order they were added. The constructor registers the first listener. attach
 * puts the panel on top of an anchor view or before it, optionally after a delay. Visibility is
 * switched on the panel, not on the seek bar. The panel can have only one parent, so placing it
 * somewhere new first detaches it.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.green.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The seek bar of one tool bar (0 to 100). It lives in a small panel that attach places in the
 * bar's layout, and it passes every change on to its listeners, the bar first.
 */
public class SeekBarHelper implements SeekBar.OnSeekBarChangeListener {

    /**
     * What attach places and setSeekBarVisibility shows or hides; the seek bar always stays inside
     * it.
     */
    private final FrameLayout panel;
    private final SeekBar seekBar;
    /**
     * Each listener is held once; the order they were added is the order they are told.
     */
    private final List<SeekBarListener> listeners = new ArrayList<>();

    public SeekBarHelper(Context context, SeekBarListener listener) {
        panel = new FrameLayout(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        // 24 dp margins on both sides of the seek bar inside the panel.
        int margin = DensityUtils.dpToPx(context, 24f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = margin;
        params.rightMargin = margin;
        panel.addView(seekBar, params);
        // The panel is at least 40 dp tall.
        panel.setMinimumHeight(DensityUtils.dpToPx(context, 40f));
        // addListener skips null, so the helper can start with no listener.
        addListener(listener);
    }

    /**
     * Puts the seek bar at the anchor after delayMillis: over it, with the given gravity, when the
     * anchor's parent is a FrameLayout; otherwise just before it in its parent.
     */
    public void attach(final View anchor, long delayMillis, final int gravity) {
        if (anchor == null) {
            return;
        }
        // A zero or negative delay places the panel at once, on the calling thread.
        if (delayMillis <= 0) {
            place(anchor, gravity);
            return;
        }
        // The anchor's parent is read when the runnable runs, not now, so it may have changed by
        // then.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                place(anchor, gravity);
            }
        }, delayMillis);
    }

    private void place(View anchor, int gravity) {
        // An anchor that is not yet in a ViewGroup leaves the panel where it is.
        if (!(anchor.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) anchor.getParent();
        // If the panel is already under this parent nothing moves, so repeated attach calls add it
        // only once.
        if (panel.getParent() == parent) {
            return;
        }
        // A view can have only one parent, so the panel is taken out of the old one first.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        if (parent instanceof FrameLayout) {
            // Added as the parent's last child, so it is drawn over the anchor and aligned by
            // gravity.
            parent.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        } else {
            ViewGroup.LayoutParams params = parent instanceof LinearLayout
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inserted at the anchor's index, which pushes the anchor one slot later, so the panel
            // sits just before it; gravity is not used on this path.
            parent.addView(panel, parent.indexOfChild(anchor), params);
        }
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSeekBarVisibility(int visibility) {
        panel.setVisibility(visibility);
    }

    /**
     * True while the seek bar is on screen.
     */
    public boolean isShowing() {
        // isShown also needs the panel attached and every ancestor visible, so this is false
        // before attach.
        return panel.isShown();
    }

    public void addListener(SeekBarListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SeekBarListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes listener the only one.
     */
    public void setListener(SeekBarListener listener) {
        // This also drops the listener registered in the constructor.
        listeners.clear();
        addListener(listener);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Goes through a copy, so a listener may add or remove listeners during the callback
        // without breaking the loop.
        for (SeekBarListener listener : new ArrayList<>(listeners)) {
            listener.onProgressChanged(bar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        for (SeekBarListener listener : new ArrayList<>(listeners)) {
            listener.onStartTrackingTouch(bar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        for (SeekBarListener listener : new ArrayList<>(listeners)) {
            listener.onStopTrackingTouch(bar);
        }
    }

    public interface SeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
