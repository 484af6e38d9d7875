/*
 * Stand-in for the GPUImage fork's listener for filters that want the preview's size and its
 * visible area.
 */
package com.library.gpuimage;

import android.graphics.RectF;

public interface OnFilterActualSizeChangeListener {
    void onFilterActualSizeChanged(int width, int height, RectF visibleRect);
}
