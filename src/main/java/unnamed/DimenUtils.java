/*
 * Static wrapper that forwards dp-to-pixel conversion to DensityUtils.
 */
package unnamed;

import com.green.utils.DensityUtils;

/** dp to px without a Context (system density). */
public class DimenUtils {

    public static int dp2px(float dp) {
        return DensityUtils.dpToPx(dp);
    }
}
