/*
 * Stand-in for the GPUImage fork's mark of filters whose strength the user can adjust.
 */
package com.library.gpuimage;

public interface IAdjustFilter {
    /**
     * Sets how strongly the filter applies, from 0 (not at all) to 100 (fully).
     */
    void adjust(int strength);
}
