/*
 * The dialog keeps angle and mirrored itself and pushes every change both to the preview, through
 * showState, and to the OnRotateListener. The listener therefore sees each step as it happens, not
 * only a final result. Any click other than the mirror button closes the dialog.
 */
package com.velvoro.module.collage.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import photo.editor.pro.selfie.R;

/**
 * Turns and mirrors the selected collage cell: a preview of the cell, a slider for the angle
 * (0-360 degrees) and a mirror button. Each change is reported at once; every showing starts
 * upright and unmirrored.
 */
public class RotateDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface OnRotateListener {
        /**
         * angle in degrees; mirrorRight: the mirror button turned mirroring on, mirrorOrigin: it
         * turned it off (both false when only the angle changed).
         */
        void onRotate(float angle, boolean mirrorRight, boolean mirrorOrigin);
    }

    private final ImageView preview;
    private final TextView angleText;
    private final SeekBar seekBar;
    private OnRotateListener listener;
    /**
     * Whole degrees, taken from the slider's progress.
     */
    private int angle;
    private boolean mirrored;

    public RotateDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        setContentView(R.layout.dialog_collage_rotate);
        preview = findViewById(R.id.rotate_preview);
        angleText = findViewById(R.id.rotate_angle);
        seekBar = findViewById(R.id.rotate_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.rotate_mirror).setOnClickListener(this);
        findViewById(R.id.rotate_done).setOnClickListener(this);
    }

    public void setOnRotateListener(OnRotateListener listener) {
        this.listener = listener;
    }

    public void setPreview(Bitmap bitmap) {
        preview.setImageBitmap(bitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        angle = 0;
        mirrored = false;
        // This is set in code, so onProgressChanged gets fromUser false and the reset sends no
        // onRotate.
        seekBar.setProgress(0);
        showState();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user are reported; progress changes made in code are ignored.
        if (!fromUser) {
            return;
        }
        angle = progress;
        showState();
        if (listener != null) {
            listener.onRotate(angle, false, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rotate_mirror) {
            mirrored = !mirrored;
            showState();
            if (listener != null) {
                // The two flags are always opposite here: true, false after mirroring is turned
                // on, and false, true after it is turned off.
                listener.onRotate(angle, mirrored, !mirrored);
            }
        } else {
            // Every view other than the mirror button (here, the done button) closes the dialog.
            dismiss();
        }
    }

    private void showState() {
        preview.setRotation(angle);
        // A horizontal scale of -1 mirrors the preview left to right.
        preview.setScaleX(mirrored ? -1 : 1);
        angleText.setText(angle + "°");
    }
}
