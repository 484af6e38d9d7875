/*
 * Pairs a display label with a CameraController.CameraSize category. toString returns the label,
 * so string conversion shows it.
 */
package com.velvoro.module.camera.bean;

import unnamed.CameraController;

public class StickerTag {
    public CameraController.CameraSize category;
    public String label;

    public StickerTag(String label, CameraController.CameraSize category) {
        this.category = category;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
