package com.velvoro.module.filter.base;

import com.library.gpuimage.GPUImageFilterGroup;

/**
 * The camera's chain of filters for one preview: camera input, beauty pass, chosen filter.
 */
public class FilterGroup extends GPUImageFilterGroup {
}
