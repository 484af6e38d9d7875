/*
 * Four parallel arrays read together by index: entry i's id, target folder, raw package resource
 * and preview drawable all describe one sticker, so the arrays must keep equal length and the same
 * order.
 */
package unnamed;

import photo.editor.pro.selfie.R;

/**
 * The dynamic stickers the app ships: each is a sticker package in res/raw (built with the store's
 * packages), unpacked into its folder on the first run.
 */
public class BuiltinStickers {
    public static final String[] ids = {"photo.editor.pro.selfie.dsticker.cat"};
    public static final String[] folders = {"builtin/dsticker_cat"};
    public static final int[] rawIds = {R.raw.dsticker_cat};
    public static final int[] previews = {R.drawable.icon_photo_default};
}
