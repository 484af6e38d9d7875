/*
 * An immutable value of ratio, label and icon, with a fixed preset list and a step function that
 * walks it in a cycle.
 */
package com.velvoro.module.collage.bean;

import android.support.annotation.DrawableRes;

import photo.editor.pro.selfie.R;

/**
 * An aspect ratio of the collage: width divided by height, its label and its icon.
 */
public class CollageRatio {

    /**
     * For example 3:4 is 0.75; a value below 1 means taller than wide.
     */
    public final float ratio;
    public final String name;
    @DrawableRes
    public final int iconRes;

    public CollageRatio(float ratio, String name, @DrawableRes int iconRes) {
        this.ratio = ratio;
        this.name = name;
        this.iconRes = iconRes;
    }

    /**
     * The ratios the choose bar steps through, DEFAULT first.
     */
    public static final class Presets {
        public static final CollageRatio DEFAULT = new CollageRatio(1f, "1:1", R.drawable.icon_collage_ratio_1_1);

        /**
         * The step order: 1:1, 3:4, 4:3, 9:16, 16:9, then back to 1:1.
         */
        static final CollageRatio[] ALL = {
                DEFAULT,
                new CollageRatio(3f / 4, "3:4", R.drawable.icon_collage_ratio_3_4),
                new CollageRatio(4f / 3, "4:3", R.drawable.icon_collage_ratio_4_3),
                new CollageRatio(9f / 16, "9:16", R.drawable.icon_collage_ratio_9_16),
                new CollageRatio(16f / 9, "16:9", R.drawable.icon_collage_ratio_16_9)
        };
    }

    /**
     * The preset after current, wrapping round; DEFAULT for a ratio that is not a preset.
     */
    public static CollageRatio next(CollageRatio current) {
        for (int i = 0; i < Presets.ALL.length; i++) {
            // The match is by identity: a new CollageRatio with a preset's value is not found and
            // yields DEFAULT.
            if (Presets.ALL[i] == current) {
                // From 16:9 at index 4, (4 + 1) % 5 is 0, which wraps to DEFAULT.
                return Presets.ALL[(i + 1) % Presets.ALL.length];
            }
        }
        return Presets.DEFAULT;
    }
}
