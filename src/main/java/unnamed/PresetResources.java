/*
 * Two parallel arrays map each preset's resource id to its download URL, built from that id
 * through ServerUrls.resolve.
 */
package unnamed;

import android.text.TextUtils;

/**
 * The preset sticker packages: the app fetches them on its own (ResDownloadManager.preloadPresets)
 * and the user cannot delete them. ids[i] is the resource id of STICKER_URLS[i].
 */
public final class PresetResources {
    public static final String[] ids = {
            "photo.editor.pro.selfie.sticker.hearts",
            "photo.editor.pro.selfie.sticker.stars"
    };

    /**
     * Built once when the class loads, from ServerUrls as it resolves at that moment; entries must
     * keep the same order as ids.
     */
    public static final String[] STICKER_URLS = {
            ServerUrls.resolve("/package/" + ids[0]),
            ServerUrls.resolve("/package/" + ids[1])
    };

    private PresetResources() {
    }

    /**
     * The download URL of the preset with this resource id, or null if it is no preset.
     */
    public static String getPresetUrl(String resId) {
        for (int i = 0; i < ids.length; i++) {
            // TextUtils.equals counts two nulls as equal, but ids holds no null, so a null resId
            // gives null.
            if (TextUtils.equals(ids[i], resId)) {
                return STICKER_URLS[i];
            }
        }
        return null;
    }

    public static boolean matchesPreset(String resId, String url) {
        String presetUrl = getPresetUrl(resId);
        // True only when resId is a preset and url equals its URL exactly.
        return presetUrl != null && presetUrl.equals(url);
    }
}
