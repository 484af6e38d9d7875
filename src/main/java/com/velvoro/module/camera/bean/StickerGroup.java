/*
 * Groups sticker beans under a name and indexes them by stickerId, in insertion order.
 */
package com.velvoro.module.camera.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerGroup {

    public List<ImageDynamicStickerBean> items;
    public String name;
    public Map<String, ImageDynamicStickerBean> itemsById;

    public StickerGroup(String name, List<ImageDynamicStickerBean> items) {
        this.name = name;
        this.items = items;
        // A bean with a duplicate stickerId replaces the earlier one in the map but stays in
        // items. A null or empty list leaves the map empty.
        itemsById = new LinkedHashMap<>();

        if (items != null && items.size() > 0) {
            for (ImageDynamicStickerBean bean : items) {
                itemsById.put(bean.stickerId, bean);
            }
        }
    }
}
