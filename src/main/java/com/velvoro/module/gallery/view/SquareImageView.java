/*
 * Keeps an ImageView square: onMeasure passes a single measure spec for both dimensions. It uses
 * the width's spec by default, or the height's when the squareByHeight attribute is set in XML.
 */
package com.velvoro.module.gallery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import photo.editor.pro.selfie.R;

public class SquareImageView extends AppCompatImageView {

    private boolean squareByHeight;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute defaults to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        squareByHeight = typedArray.getBoolean(R.styleable.SquareImageView_squareByHeight, false);
        // The TypedArray is recycled right after reading, as the framework requires.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareByHeight) {
            // Reusing the height spec for the width makes the side length follow the height, for
            // views laid out in a row of fixed height.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
