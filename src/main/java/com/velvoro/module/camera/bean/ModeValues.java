/*
 * Exposes the three mode indices 0, 1 and 2 as one shared constant array.
 */
package com.velvoro.module.camera.bean;

public interface ModeValues {
    int[] modes = {0, 1, 2};
}
