/*
 * Plain grid layout fields that package classes read and write directly; only itemCount and
 * columnIndex have getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class GridLayoutState {

    int columnCount;
    int rowCount;
    int scrollPosition;
    int cellWidth;
    int cellHeight;
    int offsetX;
    int offsetY;

    Anchor anchor;

    /**
     * Stays null until some other code assigns it.
     */
    int[] spanSizes = null;
    int columnIndex = 0;
    int itemCount = 0;
    List<Anchor> children = new ArrayList<>();
    boolean dirty;

    public int getItemCount() {
        return itemCount;
    }

    public int getColumnIndex() {
        return columnIndex;
    }
}
