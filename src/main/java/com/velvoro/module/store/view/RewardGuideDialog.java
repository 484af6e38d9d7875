/*
 * Full-width dialog with a transparent theme that shows a banner image, a close button and an
 * unlock button. Touching outside does not close it. The callback hears when the dialog window
 * attaches and which button was pressed; byCancelBtn is true only for the close view. The theme
 * comes from com.orange.integral.R, while the layout and ids come from the app's R.
 */
package com.velvoro.module.store.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.orange.integral.R;

public class RewardGuideDialog extends Dialog implements View.OnClickListener {
    private ImageView bannerView;
    private Callback callback;

    public RewardGuideDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(photo.editor.pro.selfie.R.layout.dialog_reward_guide);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Only outside touches are blocked; the back key can still cancel the dialog, and then
        // onDismissed is not called.
        setCanceledOnTouchOutside(false);

        findViewById(photo.editor.pro.selfie.R.id.close_view).setOnClickListener(this);
        findViewById(photo.editor.pro.selfie.R.id.unlock_btn).setOnClickListener(this);

        bannerView = findViewById(photo.editor.pro.selfie.R.id.dialog_banner);
    }

    /**
     * bannerView is assigned in onCreate, which runs when the dialog is first created or shown, so
     * call this afterwards.
     */
    public void loadBanner(String url) {
        Glide.with(getContext())
                .load(url)
                .placeholder(photo.editor.pro.selfie.R.drawable.icon_photo_default)
                .into(bannerView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // setCallback must be called before show() for onShown to be delivered.
        if (callback != null) {
            callback.onShown();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // With no callback set, button clicks are ignored and the dialog stays open.
        if (callback == null) {
            return;
        }

        // Any clicked view other than close_view counts as the unlock button.
        boolean byCancelBtn = v.getId() == photo.editor.pro.selfie.R.id.close_view;
        callback.onDismissed(byCancelBtn);
        // The callback runs before the dialog is dismissed.
        dismiss();
    }

    public interface Callback {
        void onShown();
        void onDismissed(boolean byCancelBtn);
    }
}
