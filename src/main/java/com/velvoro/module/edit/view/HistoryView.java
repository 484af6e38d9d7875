/*
 * Builds its two buttons in code, undo then redo, in a horizontal row, and keeps their enabled
 * state in step with a HistoryListener. Each click checks the listener again before acting and
 * refreshes afterwards. Changes made elsewhere, such as a new step, need an explicit refresh call.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.green.utils.DensityUtils;

import photo.editor.pro.selfie.R;

/**
 * Undo and redo buttons for the tool whose listener is set. Undo calls onCancel and redo
 * onConfirm; each button is enabled only while the listener says the step can be taken.
 */
public class HistoryView extends LinearLayout implements View.OnClickListener {

    private final ImageView undoButton;
    private final ImageView redoButton;
    /**
     * Null until set; both buttons then stay disabled and clicks do nothing.
     */
    private HistoryListener listener;

    public HistoryView(Context context) {
        this(context, null);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        undoButton = addButton(R.drawable.icon_history_undo, R.string.history_undo);
        redoButton = addButton(R.drawable.icon_history_redo, R.string.history_redo);
        // There is no listener yet, so both buttons start disabled.
        refresh();
    }

    private ImageView addButton(int iconRes, int descRes) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(iconRes);
        button.setContentDescription(getResources().getString(descRes));
        button.setOnClickListener(this);
        // Each button is 36 dp square, with an 8 dp gap on its left.
        int size = DensityUtils.dpToPx(getContext(), 36f);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = DensityUtils.dpToPx(getContext(), 8f);
        addView(button, params);
        return button;
    }

    /**
     * A null listener disables both buttons.
     */
    public void setOnHistoryViewListener(HistoryListener listener) {
        this.listener = listener;
        refresh();
    }

    /**
     * Reads canUndo and canRedo again; the tool calls it after each new step.
     */
    public void refresh() {
        setButtonEnabled(undoButton, listener != null && listener.canUndo());
        setButtonEnabled(redoButton, listener != null && listener.canRedo());
    }

    private static void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        // Dimmed to 40% opacity so a disabled button looks different from an enabled one.
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Checked again at click time, since the state may have changed after the last refresh.
        if (v == undoButton && listener.canUndo()) {
            listener.onCancel();
        } else if (v == redoButton && listener.canRedo()) {
            listener.onConfirm();
        }
        // Refreshes after every click, even one that did nothing, so the buttons match the
        // listener's new state.
        refresh();
    }

    public interface HistoryListener {
        /**
         * Redo: takes the next step again.
         */
        void onConfirm();

        /**
         * Undo: steps back once.
         */
        void onCancel();

        /**
         * Read on every refresh to decide whether undo is enabled.
         */
        boolean canUndo();

        boolean canRedo();
    }
}
