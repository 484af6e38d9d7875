/*
 * Sticker pack item that adds preview and sticker URL lists.
 */
package com.velvoro.module.store.bean;

import java.util.List;

public class StickerItemBean extends ItemBean {

    public List<String> previewUrlList;
    public List<String> stickerUrlList;

    @Override
    public boolean isValid() {
        // The lists only need to be non-empty; their entries are not checked.
        return super.isValid() &&
                previewUrlList != null &&
                previewUrlList.size() > 0 &&
                stickerUrlList != null &&
                stickerUrlList.size() > 0;
    }
}
