/*
 * Stand-in for the GPUImage fork's mark of filters whose strength the user can adjust.
 */
package com.library.gpuimage;

public interface IAdjustFilter {
}
