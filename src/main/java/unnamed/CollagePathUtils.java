/*
 * Builds drawing paths for collage cells by scaling fractional cell edges to pixels.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Paths of collage cells.
 */
public class CollagePathUtils {

    /**
     * The cell (fractions of the collage) as a closed path in a collage of width x height pixels
     * whose top left lies at offsetX, offsetY.
     */
    public static Path createPath(RectF cell, float width, float height, int offsetX, int offsetY) {
        Path path = new Path();
        // Example: cell 0.5, 0, 1, 0.5 in a 1000x800 collage at offset 10, 20 spans 510,20 to
        // 1010,420.
        path.addRect(offsetX + cell.left * width, offsetY + cell.top * height,
                offsetX + cell.right * width, offsetY + cell.bottom * height, Path.Direction.CW);
        return path;
    }
}
