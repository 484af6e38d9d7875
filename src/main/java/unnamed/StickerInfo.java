/*
 * Extends ResourceItem with an icon id; that id must be looked up in the sticker package's
 * resources.
 */
package unnamed;

/**
 * An installed dynamic (camera) sticker: its id and its icon, a drawable of its own package.
 */
public interface StickerInfo extends ResourceItem {

    int getIconRes();
}
