/*
 * Sticker version of the second-level bar; it adds no behaviour and only passes the three view
 * constructors on to BaseSecondBarView.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velvoro.module.edit.view.base.BaseSecondBarView;

public class StickerSecondBarView extends BaseSecondBarView {
    public StickerSecondBarView(Context context) {
        super(context);
    }

    public StickerSecondBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerSecondBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
