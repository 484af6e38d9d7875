/*
 * Wires the back and save controls of the top edit bar to a single TopBarClickListener, reporting
 * back as position 0 and save as position 1. Both views are found in onFinishInflate, so
 * setSaveViewEnabled needs inflation to be done first.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import photo.editor.pro.selfie.R;

public class EditTopBarView extends ConstraintLayout implements View.OnClickListener {
    private ImageView backView;
    private View saveView;
    private TopBarClickListener listener;

    public EditTopBarView(Context context) {
        this(context, null);
    }

    public EditTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backView = findViewById(R.id.edit_top_bar_back);
        saveView = findViewById(R.id.edit_top_bar_save);

        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    public void setOnEditTopBarClickListener(TopBarClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks on both controls are ignored.
        if (listener == null) return;

        if (v == backView) {
            listener.onBarClick(v, 0);
        } else if (v == saveView) {
            listener.onBarClick(v, 1);
        }
    }

    public void setSaveViewEnabled(boolean enabled) {
        saveView.setEnabled(enabled);
        // A disabled save control is drawn at half opacity, 0.5, and goes back to full opacity,
        // 1.0, when it is enabled again.
        saveView.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public interface TopBarClickListener {
        void onBarClick(View v, int position);
    }
}
