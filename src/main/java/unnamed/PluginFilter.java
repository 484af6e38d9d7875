/*
 * GPUImageFilter that holds a package's colour matrix and a strength, which getColorMatrix blends
 * in on each call.
 */
package unnamed;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IAdjustFilter;
import com.library.gpuimage.IPluginFilter;

/**
 * A filter from a downloaded filter package: its name and its 4x5 colour matrix (the layout of
 * android.graphics.ColorMatrix: 20 values, row by row for red, green, blue and alpha).
 */
public class PluginFilter extends GPUImageFilter implements IPluginFilter, IAdjustFilter {

    private final String name;
    private final float[] colorMatrix;
    /**
     * In percent: 100 gives the package's matrix unchanged and 0 gives the identity.
     */
    private int strength = 100;

    public PluginFilter(String name, float[] colorMatrix) {
        this.name = name;
        this.colorMatrix = colorMatrix;
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public void adjust(int strength) {
        this.strength = strength;
    }

    /**
     * The matrix at the filter's strength: the identity moved toward the package's matrix.
     */
    public float[] getColorMatrix() {
        float[] matrix = new float[20];
        for (int i = 0; i < 20; i++) {
            // In a 4x5 row-major matrix the diagonal sits at indexes 0, 6, 12 and 18, every sixth;
            // the offset column (4, 9, 14, 19) is 0 in the identity.
            float identity = i % 6 == 0 ? 1f : 0f;
            // Linear blend: entry 1.5 at strength 50 gives 1 + (1.5 - 1) * 0.5 = 1.25; a new array
            // is built each call, so the stored matrix is never changed.
            matrix[i] = identity + (colorMatrix[i] - identity) * strength / 100f;
        }
        return matrix;
    }
}
