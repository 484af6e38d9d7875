/*
 * Defines the home-screen function entries as static MainFunction instances built from string,
 * drawable and color resources. The items array holds the six gradient tiles in display order.
 * MainFunction stores an id, title, icon or banner drawable, gradient color pair and highlight
 * flag. Which constructor builds an entry decides its kind: isBanner is true only for entries
 * built by the banner constructor.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import photo.editor.pro.selfie.R;

public class MainFunctions {

    /**
     * The only entry built with the five-argument constructor, so it is the only one with
     * highlighted set to true.
     */
    private static MainFunction effectItem = new MainFunction(MainFunction.ID_EFFECT,
            R.string.main_func_effect,
            R.drawable.icon_homepage_shop,
            new int[]{R.color.main_fun_edit_start_color, R.color.main_fun_edit_end_color}, true);

    /**
     * The four-argument constructor leaves highlighted false and bannerRes 0.
     */
    private static MainFunction editItem = new MainFunction(MainFunction.ID_EDIT,
            R.string.main_func_edit,
            R.drawable.icon_main_func_edit,
            new int[]{R.color.main_fun_sticker_start_color, R.color.main_fun_sticker_end_color});

    private static MainFunction stickerItem = new MainFunction(MainFunction.ID_STICKER,
            R.string.main_func_sticker,
            R.drawable.icon_main_func_sticker,
            new int[]{R.color.main_fun_filter_start_color, R.color.main_fun_filter_end_color});

    private static MainFunction filterItem = new MainFunction(MainFunction.ID_FILTER,
            R.string.main_func_filter,
            R.drawable.icon_main_func_filter,
            new int[]{R.color.main_fun_gallery_start_color, R.color.main_fun_gallery_end_color});

    private static MainFunction galleryItem = new MainFunction(MainFunction.ID_GALLERY,
            R.string.main_func_gallery,
            R.drawable.icon_main_func_gallery,
            new int[]{R.color.main_fun_beauty_start_color, R.color.main_fun_beauty_end_color});

    private static MainFunction beautyItem = new MainFunction(MainFunction.ID_BEAUTY,
            R.string.main_func_beauty,
            R.drawable.icon_main_func_beauty,
            new int[]{R.color.main_fun_6_start_color, R.color.main_fun_6_end_color});

    /**
     * Built by the three-argument constructor, so gradientColors stays null and isBanner returns
     * true.
     */
    private static MainFunction adItem = new MainFunction(MainFunction.ID_AD,
            R.string.main_func_ad,
            R.drawable.main_top_banner);

    /**
     * Array order is independent of the ids: effect comes first here but has id 6, and edit has id
     * 0.
     */
    public static MainFunction[] items = {effectItem, editItem, stickerItem, filterItem, galleryItem, beautyItem};


    public static class MainFunction {

        /**
         * The ids are distinct values from 0 to 6, so code comparing ids can tell every entry
         * apart, the banner included.
         */
        public static final int ID_EFFECT = 6;
        public static final int ID_EDIT = 0;
        public static final int ID_STICKER = 2;
        public static final int ID_FILTER = 1;
        public static final int ID_GALLERY = 3;
        public static final int ID_BEAUTY = 4;
        public static final int ID_AD = 5;

        public int id;
        @StringRes
        public int titleRes;
        @DrawableRes
        public int iconRes;
        @DrawableRes
        public int bannerRes;
        public int[] gradientColors;
        public boolean highlighted; // 是否需要高亮

        public MainFunction(int functionId, int titleRes, int iconRes, int[] gradientColors, boolean highlighted) {
            this.id = functionId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.gradientColors = gradientColors;
            this.highlighted = highlighted;
        }

        /**
         * Leaves highlighted at its default of false and bannerRes at 0, so entries built this way
         * are never banners.
         */
        public MainFunction(int functionId, int titleRes, int iconRes, int[] gradientColors) {
            this.id = functionId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.gradientColors = gradientColors;
        }

        /**
         * Leaves iconRes at 0 and gradientColors null; a nonzero bannerRes therefore makes
         * isBanner true.
         */
        public MainFunction(int functionId, int titleRes, int bannerRes) {
            this.id = functionId;
            this.titleRes = titleRes;
            this.bannerRes = bannerRes;
        }

        /**
         * For example, adItem has a banner drawable and no colors, so it returns true; editItem
         * has colors and bannerRes 0, so it returns false.
         */
        public boolean isBanner() {
            return (bannerRes != 0 && gradientColors == null);
        }
    }

}
