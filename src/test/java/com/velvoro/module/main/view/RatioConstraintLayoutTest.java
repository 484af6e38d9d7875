/*
 * Checks that RatioConstraintLayout, given a 2:1 ratio and measured at exactly 300 by 100, keeps
 * one side and derives the other from the ratio, with ratioMode choosing which side is kept.
 */
package com.velvoro.module.main.view;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photo.editor.pro.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class RatioConstraintLayoutTest {

    /**
     * Builds the layout from attributes ratioWidth 2, ratioHeight 1 and the given ratioMode, then
     * measures it at exactly 300 wide and 100 high. That request is 3:1, not 2:1, so the measured
     * result shows which side the mode kept.
     */
    private RatioConstraintLayout layout(String mode) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratioWidth, "2")
                .addAttribute(R.attr.ratioHeight, "1")
                .addAttribute(R.attr.ratioMode, mode)
                .build();
        RatioConstraintLayout layout = new RatioConstraintLayout(RuntimeEnvironment.getApplication(), attrs);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        return layout;
    }

    @Test
    public void keepsTheWidthOrTheHeightAndDerivesTheOtherAtTheRatio() {
        // Mode 1 keeps the width: 300 × 1 / 2 = 150 high, although 100 was asked exactly.
        RatioConstraintLayout byWidth = layout("1");
        assertEquals(300, byWidth.getMeasuredWidth());
        assertEquals(150, byWidth.getMeasuredHeight());

        // Mode 2 keeps the height: 100 × 2 / 1 = 200 wide, less than the 300 asked.
        RatioConstraintLayout byHeight = layout("2");
        assertEquals(200, byHeight.getMeasuredWidth());
        assertEquals(100, byHeight.getMeasuredHeight());
    }
}
