/*
 * Draws a fixed splash background bitmap, decoded once when the view is created, so that it covers
 * the view. onLayout works out the target rectangle from the measured size and onDraw stretches
 * the whole bitmap into it.
 */
package com.velvoro.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import photo.editor.pro.selfie.R;

public class SplashBgView extends View {

    private Matrix matrix = new Matrix();
    private RectF imageRect = new RectF();
    private RectF viewRect = new RectF();

    private Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_start);

    public SplashBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageRect.set(0, 0, background.getWidth(), background.getHeight());
    }

    public SplashBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float widthScale = 0;
        float heightScale = 0;

        float width = this.getMeasuredWidth();
        float height = this.getMeasuredHeight();
        viewRect.set(0, 0, width, height);
        imageRect.set(0, 0, background.getWidth(), background.getHeight());
        matrix.reset();
        if (imageRect.width() < viewRect.width()) {
            widthScale = viewRect.width() * 1.0f / imageRect.width();
        }
        if (imageRect.height() < viewRect.height()) {
            heightScale = viewRect.height() * 1.0f / imageRect.height();
        }
        // The scale only ever enlarges, so an image larger than the view stays at 1. Example: a
        // 1000x2000 image in a 1080x1920 view gives widthScale 1.08, heightScale 0, scale 1.08 and
        // a 1080x2160 rectangle.
        float scale = Math.max(1, Math.max(widthScale, heightScale));
        matrix.postScale(scale, scale);

        matrix.mapRect(imageRect);

        // Vertical overflow is removed from the top so the bottom edges line up (the example
        // shifts up by 240), while horizontal overflow is split equally so the image stays
        // centred.
        if (imageRect.bottom > viewRect.height()) {
            imageRect.offset(0, -(imageRect.bottom - viewRect.height()));
        }
        if (imageRect.right > viewRect.width()) {
            imageRect.offset(-(imageRect.right - viewRect.width()) / 2, 0);
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(background, null, imageRect, null);
    }
}
