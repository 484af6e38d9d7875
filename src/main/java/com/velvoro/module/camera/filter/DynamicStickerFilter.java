/*
 * A GPUImageFilter that holds the sticker it was built with and hands it back through getSticker;
 * it overrides nothing, so it renders as the base filter does.
 */
package com.velvoro.module.camera.filter;

import com.library.gpuimage.GPUImageFilter;

import unnamed.StickerFileParser;

/**
 * The picked AI sticker in the preview's filter chain: the renderer draws its frames over the
 * camera image.
 */
public class DynamicStickerFilter extends GPUImageFilter {

    private final StickerFileParser sticker;

    public DynamicStickerFilter(StickerFileParser sticker) {
        this.sticker = sticker;
    }

    public StickerFileParser getSticker() {
        return sticker;
    }
}
