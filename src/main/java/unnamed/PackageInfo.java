/*
 * Adds a list position and the sticker image ids to what StickerConfig reads.
 */
package unnamed;

import java.util.List;

/**
 * An installed sticker package as the editor's sticker bar shows it, with its place in the
 * installed list.
 */
public class PackageInfo extends StickerConfig {

    private final int index;

    public PackageInfo(String path, int index) {
        super(path);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The sticker images, in the package's order.
     */
    public int[] getPlaceholderResIds() {
        List<Integer> ids = listDrawables("images");
        int[] result = new int[ids.size()];
        // Unboxes listDrawables' list into an int array of the same length and order; an empty
        // list gives an empty array.
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
