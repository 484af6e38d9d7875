/*
 * A dynamic sticker package counts as valid only when the base checks pass and its frames list
 * names at least one drawable.
 */
package unnamed;

/**
 * A dynamic (camera) sticker package: besides the common package data it names its animation
 * frames in the string-array {@code frames} (drawable names, in playing order).
 */
public class StickerFileParser extends ZipPluginContext implements StickerInfo {

    public StickerFileParser(String path) {
        super(path);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !listDrawables("frames").isEmpty();
    }
}
