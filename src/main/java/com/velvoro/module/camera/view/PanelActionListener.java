/*
 * A single-method callback; implementers act on the mode number passed in.
 */
package com.velvoro.module.camera.view;

/**
 * Told the camera's display mode: 0 for 3:4, 1 for 1:1, 2 for full screen.
 */
public interface PanelActionListener {
    void setScreenMode(int mode);
}
