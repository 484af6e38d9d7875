/*
 * Stand-in for the GPUImage fork's filter that comes from a downloaded filter package.
 */
package com.library.gpuimage;

public interface IPluginFilter {
    String getFilterName();
}
