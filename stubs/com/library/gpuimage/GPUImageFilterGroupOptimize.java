/*
 * Stand-in for the GPUImage fork's reusable filter group: a filter group whose filters can also
 * be taken out again.
 */
package com.library.gpuimage;

public class GPUImageFilterGroupOptimize extends GPUImageFilterGroup {

    public void removeFilter(GPUImageFilter filter) {
        getFilters().remove(filter);
    }
}
