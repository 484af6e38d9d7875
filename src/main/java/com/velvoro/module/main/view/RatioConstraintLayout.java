/*
 * Forces a ConstraintLayout to a fixed width-to-height ratio read from XML attributes:
 * readAttributes stores the two ratio terms and a mode, and onMeasure derives one side from the
 * other and measures children with both sides exact. The ratio applies only when ratioWidth,
 * ratioHeight and ratioMode are all positive; otherwise measuring is unchanged.
 */
package com.velvoro.module.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import photo.editor.pro.selfie.R;

/**
 * 保持比例的ConstraintLayout
 */
public class RatioConstraintLayout extends ConstraintLayout {

    private boolean ratioEnabled;
    private int MODE_WIDTH = 1;
    private int MODE_HEIGHT = 2;
    private float ratioWidth;
    private float ratioHeight;
    /**
     * -1 is the unset value; 1 means width drives height and 2 means height drives width, matching
     * MODE_WIDTH and MODE_HEIGHT.
     */
    private int ratioMode = -1;

    /**
     * Attributes are not read here, so a view built in code keeps ratioEnabled false and measures
     * like a plain ConstraintLayout.
     */
    public RatioConstraintLayout(Context context) {
        super(context);
    }

    public RatioConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(attrs);
    }

    public RatioConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RatioConstraintLayout);

        ratioHeight = typedArray.getFloat(R.styleable.RatioConstraintLayout_ratioHeight, -1);
        ratioWidth = typedArray.getFloat(R.styleable.RatioConstraintLayout_ratioWidth, -1);
        ratioMode = typedArray.getInt(R.styleable.RatioConstraintLayout_ratioMode, -1);

        ratioEnabled = ratioWidth > 0 && ratioHeight > 0 && ratioMode > 0 ? true : false;
        typedArray.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioEnabled) {
            float width = MeasureSpec.getSize(widthMeasureSpec);
            float height = MeasureSpec.getSize(heightMeasureSpec);
            if (ratioMode == MODE_WIDTH) {
                // Example: ratioWidth 2, ratioHeight 1, width 300 gives height 150.
                height = ratioHeight * width / ratioWidth;
            } else if (ratioMode == MODE_HEIGHT) {
                // Example: ratioWidth 2, ratioHeight 1, height 100 gives width 200.
                width = ratioWidth * height / ratioHeight;
            }
            // A positive mode other than 1 or 2 skips both branches and just makes the given sizes
            // exact.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
