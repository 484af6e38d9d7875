/*
 * Stand-in for the GPUImage fork's view: an ImageView that shows the image it is given as it is
 * (no filter is drawn) and reports press-and-hold when contrast is on.
 */
package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    public interface OnHoldListener {
        void onHoldStart();

        void onHoldStop();

        String getStatisticsName();
    }

    private final GPUImage gpuImage;
    private boolean enableContrast;
    private OnHoldListener holdListener;

    public GPUImageView(Context context) {
        super(context);
        gpuImage = new GPUImage(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * The argument is ignored and FIT_CENTER is always used, unlike the library's view, which
     * hands the scale type on to its GPUImage.
     */
    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getFilter();
    }

    /**
     * Safe from any thread, like a GL view's render request.
     */
    public void requestRender() {
        postInvalidate();
    }

    public void setEnableContrast(boolean enableContrast) {
        this.enableContrast = enableContrast;
    }

    public void setHoldListener(OnHoldListener listener) {
        this.holdListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableContrast || holdListener == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            holdListener.onHoldStart();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            holdListener.onHoldStop();
        }
        return true;
    }
}
