/*
 * Provides the shared frame for the bottom bars: a back button, an ok button and a centre
 * container whose content each subclass supplies through createCenterView. The constructor
 * inflates the layout through initViews, so a subclass that overrides initViews must read its own
 * data before it calls super.initViews. Clicks on both buttons go to a single BarActionListener.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import photo.editor.pro.selfie.R;

public abstract class EditBottomBarView extends FrameLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView okButton;
    protected FrameLayout centerContainer;
    private BarActionListener callback;

    public EditBottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Called from the constructor, so an override runs before the subclass's own constructor
        // body and its field initializers.
        initViews(attrs);
    }

    protected void initViews(AttributeSet attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_bottom_bar, this);
        backButton = findViewById(R.id.edit_bottom_bar_back);
        okButton = findViewById(R.id.edit_bottom_bar_ok);
        centerContainer = findViewById(R.id.center_container);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        centerContainer.addView(createCenterView());
    }

    protected abstract View createCenterView();

    public void setCallback(BarActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // With no callback set, clicks are ignored. The two buttons are told apart by identity.
        if (callback == null) return;

        if (v == backButton) {
            callback.onBackClick();
        } else if (v == okButton) {
            callback.onOkClick();
        }
    }

    public interface BarActionListener {
        void onBackClick();

        void onOkClick();
    }

}
