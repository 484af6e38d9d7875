/*
 * GPUImageFilter subclass that only stores the beauty level it is given; the context is not kept.
 */
package unnamed;

import android.content.Context;

import com.library.gpuimage.GPUImageFilter;

/**
 * The camera's beauty (skin smoothing) pass at a level of 1 (light) to 3 (strong).
 */
public class ExtraFilter extends GPUImageFilter {

    private final int level;

    public ExtraFilter(Context context, int level) {
        // Stored as given, with no check against the 1 to 3 range.
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
