/*
 * Stand-in for the GPUImage fork's renderer: it keeps the filter, image, view and camera it is
 * given and hands back the source picture unchanged; it draws no shader.
 */
package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;


public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE
    }

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private GPUImageFilter filter;
    private Bitmap image;
    private GLSurfaceView glSurfaceView;
    private GPUImageRenderer.OnPreviewCallback previewCallback;
    private Camera camera;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private volatile byte[] lastFrame;
    private PictureCallback pendingPicture;

    /**
     * The context goes unused here, unlike the library's GPUImage, which uses it to check for
     * OpenGL ES 2.0 support and throws when the device lacks it.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        // Only keeps the filter, unlike the library's GPUImage, which also hands it to its
        // renderer and asks for a redraw.
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void deleteImage() {
        image = null;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        // The view is only kept, unlike the library's GPUImage, which sets it up for OpenGL ES 2.0
        // with its own renderer; so nothing is ever drawn into it here.
        this.glSurfaceView = view;
    }

    public void setOnPreviewCallback(GPUImageRenderer.OnPreviewCallback callback) {
        this.previewCallback = callback;
    }

    /**
     * Starts the camera's preview and keeps its latest frame, passing each frame on to the
     * preview callback.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        this.rotation = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        this.lastFrame = null;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                lastFrame = data;
                if (previewCallback != null) {
                    previewCallback.onPreviewFrame(data, camera);
                }
            }
        });
        if (previewCallback != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewCallback.onPreviewSizeChanged(size.width, size.height);
        }
        camera.startPreview();
    }

    /**
     * The picture is delivered by the next requestRender.
     */
    public void takePicture(PictureCallback callback) {
        this.pendingPicture = callback;
    }

    /**
     * Hands a waiting takePicture the latest camera frame, turned and flipped as set up (a blank
     * frame of the preview size when none has arrived).
     */
    public void requestRender() {
        // Nothing is drawn here, unlike the library's requestRender, which asks its GLSurfaceView
        // to render the next frame.
        PictureCallback callback = pendingPicture;
        if (callback == null || camera == null) {
            return;
        }
        pendingPicture = null;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        byte[] frame = lastFrame;
        Bitmap bitmap;
        if (frame != null) {
            bitmap = Bitmap.createBitmap(nv21ToArgb(frame, size.width, size.height), size.width, size.height,
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        callback.onPictureTaken(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true));
    }

    /** Converts an NV21 preview frame (Y plane, then interleaved V/U at half resolution) to ARGB. */
    private static int[] nv21ToArgb(byte[] frame, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (frame[y * width + x] & 0xff) - 16;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (frame[uv] & 0xff) - 128;
                int u = (frame[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(luma, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * A copy of the image given to setImage.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image, filter);
    }

    /**
     * A copy of the source bitmap; the filter is not drawn.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
