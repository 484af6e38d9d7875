/*
 * Builds the dynamic-sticker picker groups from a store resource list, optionally merged with
 * built-in sticker ids. getCategories parses the list into tabs and keeps the first tab's
 * categories. getStickerGroups turns each category into one StickerGroup. Catalog items that match
 * a built-in id are loaded from local storage through loadSticker; other catalog items become
 * placeholders that are not ready. Built-in stickers with no matching catalog item are put at the
 * front of the first group, and every group starts with a "not used" entry.
 */
package unnamed;

import com.velvoro.module.camera.bean.ImageDynamicStickerBean;
import com.velvoro.module.camera.bean.StickerGroup;
import com.velvoro.module.db.PageRecord;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.StoreDataParser;
import com.velvoro.module.store.bean.CategoryBean;
import com.velvoro.module.store.bean.DynamiStickerItemBean;
import com.velvoro.module.store.bean.StoreGroupBean;
import com.velvoro.module.store.bean.ValidatableBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicStickerHelper {

    /**
     * Only the first parsed tab counts. A null list, or a list that yields no tabs, returns null.
     */
    public static List<CategoryBean> getCategories(ResourceList resourceList) {
        if (resourceList == null) {
            return null;
        }
        List<StoreGroupBean> tabs = new ArrayList<>();
        StoreDataParser.initTabs(tabs, resourceList);
        if (tabs.size() > 0) {
            return tabs.get(0).categories;
        } else {
            return null;
        }
    }

    /**
     * Built-in ids go into a LinkedHashMap so they keep their order. Each id is both key and
     * value, so a successful remove returns the path to load.
     */
    public static List<StickerGroup> getStickerGroups(ResourceList resourceList, boolean includeBuiltinItems) {
        List<CategoryBean> categories = getCategories(resourceList);
        Map<String, String> dynamicStickers = new LinkedHashMap<>();
        if (includeBuiltinItems) {
            for (String s : BuiltinStickers.ids) {
                dynamicStickers.put(s, s);
            }
        }
        List<StickerGroup> stickerGroups = new ArrayList<>();
        // A non-null but empty category list builds no groups, so the built-in stickers are
        // dropped and the result is an empty list.
        if (categories != null) {
            for (int c = 0; c < categories.size(); c++) {
                CategoryBean category = categories.get(c);
                List<ImageDynamicStickerBean> dynamicStickerBeans = new ArrayList<>();
                for (ValidatableBean item : category.items) {
                    if (item instanceof DynamiStickerItemBean) {
                        String path = null;
                        DynamiStickerItemBean dynamicSticker = (DynamiStickerItemBean) item;
                        // When built-ins are excluded, or all of them have already been matched,
                        // path stays null and the item falls through to the placeholder branch.
                        if (includeBuiltinItems && dynamicStickers.size() > 0) {
                            // Removing the id means each built-in is matched at most once, and
                            // only leftovers reach the first-group step below. If a later item has
                            // the same package name, that item becomes a placeholder.
                            path = dynamicStickers.remove(dynamicSticker.packageName);
                        }
                        ImageDynamicStickerBean stickerBean = null;
                        if (path != null) {
                            stickerBean = loadSticker(path);
                        }
                        if (stickerBean != null) {
                            dynamicStickerBeans.add(stickerBean);
                        } else {
                            // Fallback when the sticker is not on the device or fails validation:
                            // a NO_READY entry built from the catalog's icon, download URL and
                            // plugin version, with an empty second string.
                            dynamicStickerBeans.add(new ImageDynamicStickerBean(dynamicSticker.needReward, dynamicSticker.iconImageUrl, "", dynamicSticker.downloadUrl, dynamicSticker.packageName,
                                    dynamicSticker.pluginVersion, ImageDynamicStickerBean.TYPE.NO_READY));
                        }
                    }
                }
                // Leftover built-ins go only into the first category. Each one is inserted at
                // index 0, so their order is reversed: ids A, B, C end up as C, B, A before the
                // catalog items.
                if (includeBuiltinItems && c == 0 && dynamicStickers.size() > 0) {
                    for (String key : dynamicStickers.keySet()) {
                        ImageDynamicStickerBean stickerBean = loadSticker(key);
                        if (stickerBean != null) {
                            dynamicStickerBeans.add(0, stickerBean);
                        }
                    }
                }
                // Added last at index 0, so the "not used" entry always sits first in every group.
                dynamicStickerBeans.add(0, new ImageDynamicStickerBean(ImageDynamicStickerBean.STYLE.NOT_USE));
                stickerGroups.add(new StickerGroup(category.name, dynamicStickerBeans));
            }

        } else {
            // With no catalog, the built-ins alone form one group with an empty name. No group is
            // made if built-ins are excluded or none of them loads.
            if (dynamicStickers.size() > 0) {
                List<ImageDynamicStickerBean> dynamicStickerBeans = new ArrayList<>();
                for (String key : dynamicStickers.keySet()) {
                    ImageDynamicStickerBean stickerBean = loadSticker(key);
                    if (stickerBean != null) {
                        dynamicStickerBeans.add(0, stickerBean);
                    }
                }
                dynamicStickerBeans.add(0, new ImageDynamicStickerBean(ImageDynamicStickerBean.STYLE.NOT_USE));
                stickerGroups.add(new StickerGroup("", dynamicStickerBeans));
            }
        }
        return stickerGroups;
    }

    /**
     * Returns null for a null key, a key with no local record, or a record whose files fail
     * validation.
     */
    private static ImageDynamicStickerBean loadSticker(final String key) {
        if (key == null) {
            return null;
        }
        PageRecord dynamicSticker = LocalResManager.getInstance().getDynamicSticker(key);
        if (dynamicSticker != null) {
            if (new StickerFileParser(dynamicSticker.getPath()).isValid()) {
                return new ImageDynamicStickerBean(new StickerFileParser(dynamicSticker.getPath()), null);
            } else {
                // An invalid local sticker is deleted from the local resource store. The caller
                // then gets null and shows a placeholder or skips the entry.
                LocalResManager.getInstance().deleteDynamicSticker(dynamicSticker);
            }
        }
        return null;
    }
}
