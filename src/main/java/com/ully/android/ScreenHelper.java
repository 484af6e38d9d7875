/*
 * Same rounding as the context-free DensityUtils.dpToPx: system density times dp, plus 0.5,
 * truncated to int.
 */
package com.ully.android;

import android.content.res.Resources;

/** dp to px with the system display density, for callers that have no Context (static fields). */
public class ScreenHelper {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
