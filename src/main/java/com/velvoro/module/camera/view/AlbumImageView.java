/*
 * Draws the button image as a centred square, masked by the album background shape. The background
 * is painted into an offscreen layer first, and then the bitmap is drawn with SRC_IN. Only bitmap
 * pixels where the background is opaque stay visible, giving the button the background's outline.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import photo.editor.pro.selfie.R;

public class AlbumImageView extends ControlPanelImgView {

    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Paint paint;
    private Drawable bgDrawable;

    public AlbumImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background drawable and the masking paint are created lazily on the first draw and
        // reused afterwards.
        if (paint == null) {
            bgDrawable = getResources().getDrawable(R.drawable.bg_album_btn);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(xfermode);
        }
        // Drawables that are not bitmaps draw nothing at all, because super.onDraw is never
        // called.
        if (getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            int saveCounter = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            bgDrawable.setBounds(0, 0, getWidth(), getHeight());
            bgDrawable.draw(canvas);
            // The bitmap's centre square, scaled to the button.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: a 400x300 bitmap gives side 300, left 50 and top 0, so the source rect is
            // (50, 0, 350, 300).
            int left = (bitmap.getWidth() - side) / 2;
            int top = (bitmap.getHeight() - side) / 2;
            canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, getWidth(), getHeight()), paint);
            // Restoring the layer composites the masked result onto the view's canvas.
            canvas.restoreToCount(saveCounter);
        }
    }

    /**
     * Left empty, so the album button keeps the same look in every screen mode.
     */
    @Override
    public void setScreenMode(int modeIndex) {
    }
}
