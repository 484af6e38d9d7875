/*
 * Converts dp and sp sizes to whole pixels from the display metrics, reads the screen size, and
 * maps a view's bounds into window coordinates. Each method is a standalone static call with no
 * shared state.
 */
package com.green.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/** dp/sp to px conversions, screen size and a view's rect in its window. */
public class DensityUtils {

    /**
     * Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 10 dp at
     * density 1.5 gives 15 + 0.5 = 15.5, which truncates to 15, and 10 dp at density 2.75 gives
     * 27.5 + 0.5, which becomes 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** For callers without a Context: uses the system display density. */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    /**
     * For COMPLEX_UNIT_SP, applyDimension applies the user's font scale as well as the density,
     * and the result is then rounded the same way as in dpToPx.
     */
    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The view's bounds at its location in the window. */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        // getLocationInWindow writes x into location[0] and y into location[1]. The rect spans the
        // view's current width and height from that point, so it is empty until the view has been
        // laid out.
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
