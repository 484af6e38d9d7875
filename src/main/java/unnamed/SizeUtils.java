/*
 * Forwards dp-to-pixel conversion to DensityUtils, so callers need no Context.
 */
package unnamed;

import com.green.utils.DensityUtils;

/** dp to px without a Context (system density). */
public class SizeUtils {

    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }
}
