/*
 * Stand-in for the GPUImage fork's renderer; only its preview callback type is used, and no
 * frame is ever drawn.
 */
package com.library.gpuimage;

import android.hardware.Camera;

/**
 * Implements no GLSurfaceView.Renderer here, unlike the library's renderer.
 */
public class GPUImageRenderer {

    public interface OnPreviewCallback {
        void onPreviewSizeChanged(int width, int height);

        void onPreviewFrame(byte[] data, Camera camera);
    }
}
