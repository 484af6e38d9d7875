/*
 * Gives the banner drawables from previews and the sticker drawables from images, each as the
 * resource ids listDrawables returns.
 */
package unnamed;

import java.util.List;

/**
 * A sticker package as its detail page shows it: banner and sticker images.
 */
public class StickerPlugin extends StickerConfig {

    public StickerPlugin(String path) {
        super(path);
    }

    public List<Integer> getPreviewIds() {
        return listDrawables("previews");
    }

    public List<Integer> getImageIds() {
        return listDrawables("images");
    }
}
