/*
 * Stand-in for the GPUImage fork's filter group: it keeps the chain of filters it is given.
 */
package com.library.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    /**
     * A null filter is added to the list here, unlike the library's group, which skips it.
     */
    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /**
     * The chain with every nested group replaced by its own filters, in order.
     */
    public List<GPUImageFilter> getMergedFilters() {
        List<GPUImageFilter> merged = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                merged.addAll(((GPUImageFilterGroup) filter).getMergedFilters());
            } else {
                merged.add(filter);
            }
        }
        return merged;
    }
}
