/*
 * A sticker package counts as valid only when the base package checks pass and its images list
 * names at least one drawable.
 */
package unnamed;

/**
 * A downloaded sticker package. Besides the common package data it lists its stickers in the
 * string-array {@code images} (drawable names) and its banner in {@code previews}.
 */
public class StickerConfig extends ZipPluginContext {

    public StickerConfig(String path) {
        super(path);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !listDrawables("images").isEmpty();
    }
}
