package unnamed;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IPluginFilter;

/**
 * A filter from a downloaded filter package: its name and its 4x5 colour matrix (the layout of
 * android.graphics.ColorMatrix: 20 values, row by row for red, green, blue and alpha).
 */
public class PluginFilter extends GPUImageFilter implements IPluginFilter {

    private final String name;
    private final float[] colorMatrix;

    public PluginFilter(String name, float[] colorMatrix) {
        this.name = name;
        this.colorMatrix = colorMatrix;
    }

    @Override
    public String getFilterName() {
        return name;
    }

    public float[] getColorMatrix() {
        return colorMatrix;
    }
}
