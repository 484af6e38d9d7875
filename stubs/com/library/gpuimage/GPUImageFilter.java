/*
 * Stand-in for the GPUImage fork's filter base: a plain object that compiles and runs no shader.
 */
package com.library.gpuimage;

/**
 * The body is empty here, unlike the library's filter, which compiles shaders and draws.
 */
public class GPUImageFilter {
}
