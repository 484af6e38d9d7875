/*
 * Turns a ResourceList tree of root, then groups, then categories, then items into store beans:
 * StoreGroupBean tabs that hold CategoryBeans, which hold item beans. initTabs walks the groups
 * and hands each group's children to parseCategories. parseCategories maps each category's numeric
 * type to a CategoryType and passes each item's EventInfo to parseItem. parseItem picks the bean
 * class from the event code and fills it from the extras Bundle. At each of the three levels, a
 * bean that is null or fails isValid is logged and dropped. toHotCategory later derives the home
 * banner from a group that is already built, and all methods are static with no shared state.
 */
package com.velvoro.module.store.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.green.utils.LogUtils;
import com.velvoro.module.store.bean.CategoryBean;
import com.velvoro.module.store.bean.DynamiStickerItemBean;
import com.velvoro.module.store.bean.FilterItemBean;
import com.velvoro.module.store.bean.ImageUrlBean;
import com.velvoro.module.store.bean.ItemBean;
import com.velvoro.module.store.bean.StickerItemBean;
import com.velvoro.module.store.bean.StoreGroupBean;
import com.velvoro.module.store.bean.TemplateItemBean;
import com.velvoro.module.store.bean.ValidatableBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.EventInfo;
import unnamed.ResourceList;

public class StoreDataParser {
    private static final String TAG = "com.velvoro.module.store.activity.StoreDataParser";

    /**
     * Rebuilds groupList in place from the root's children, keeping their order; the order field
     * is copied but not used for sorting. The clear comes after the null and empty checks, so a
     * null root or a root without children leaves the caller's existing tabs untouched.
     */
    public static void initTabs(List<StoreGroupBean> groupList, ResourceList rootList) {
        if (rootList == null) {
            return;
        }
        List<ResourceList> groups = rootList.getChildren();
        if (groups == null || groups.size() == 0) {
            return;
        }
        groupList.clear();
        StoreGroupBean groupBean;
        for (ResourceList group : groups) {
            groupBean = new StoreGroupBean();
            groupBean.order = group.getOrder();
            groupBean.name = group.getName();
            // When the group has no children, parseCategories returns early and
            // groupBean.categories keeps the bean's default, which isValid then judges.
            parseCategories(groupBean, group.getChildren());
            if (groupBean.isValid()) {
                groupList.add(groupBean);
            } else {
                LogUtils.error(TAG, "initData: tabBean invalid");
            }
        }
    }

    /**
     * The home's hot banner: the group's first banner category with only its resource items that
     * carry a home banner image (stickers, filters, templates, dynamic stickers). Null when the
     * group has no banner category or none of its items has a banner image. The group is left as
     * it is.
     */
    public static CategoryBean toHotCategory(StoreGroupBean group) {
        if (group == null || group.categories == null) {
            return null;
        }
        // Only the first BANNER category whose items list is not null is used. The return below
        // ends the search even when the filtered result is null, so later banner categories are
        // never tried.
        for (CategoryBean category : group.categories) {
            if (category.type != CategoryBean.CategoryType.BANNER || category.items == null) {
                continue;
            }
            CategoryBean hotCategory = new CategoryBean();
            hotCategory.name = category.name;
            hotCategory.type = CategoryBean.CategoryType.BANNER;
            // A new list means the group's own category is not modified, though the item objects
            // themselves are shared with it.
            hotCategory.items = new ArrayList<>();
            for (ValidatableBean item : category.items) {
                // Entries that are not ItemBean instances, and items with a null or empty
                // homeBannerUrl, are left out.
                if (item instanceof ItemBean && !TextUtils.isEmpty(((ItemBean) item).homeBannerUrl)) {
                    hotCategory.items.add(item);
                }
            }
            return hotCategory.isValid() ? hotCategory : null;
        }
        return null;
    }

    /**
     * Replaces groupBean.categories with a fresh list of the valid categories. Type 7 maps to
     * BANNER, 9 to FILTER, 8 to STICKER, 16 to TEMPLATE and 17 to DYNAMIC_STICKER. Any other type
     * leaves categoryBean.type at its default.
     */
    private static void parseCategories(StoreGroupBean groupBean, List<ResourceList> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        List<CategoryBean> categoryBeans = new ArrayList<>();
        CategoryBean categoryBean;
        for (ResourceList category : categories) {
            categoryBean = new CategoryBean();
            categoryBean.name = category.getName();
            if (category.getType() == 7) {
                categoryBean.type = CategoryBean.CategoryType.BANNER;
            } else if (category.getType() == 9) {
                categoryBean.type = CategoryBean.CategoryType.FILTER;
            } else if (category.getType() == 8) {
                categoryBean.type = CategoryBean.CategoryType.STICKER;
            } else if (category.getType() == 16) {
                categoryBean.type = CategoryBean.CategoryType.TEMPLATE;
            } else if (category.getType() == 17) {
                categoryBean.type = CategoryBean.CategoryType.DYNAMIC_STICKER;
            }
            List<ResourceList> itemRLs = category.getChildren();
            // The items list is always non-null here, even when the category has no children, so
            // only CategoryBean.isValid decides whether an empty category survives.
            categoryBean.items = new ArrayList<>();
            if (itemRLs != null) {
                ValidatableBean itemBean;
                String cornerTag;
                for (ResourceList item : itemRLs) {
                    // Reset for each item so that a tag read from an earlier type-11 entry does
                    // not carry over to the next item.
                    cornerTag = null;
                    // Entries of type 11 carry a corner tag in their extras
                    if (item.getType() == 11) {
                        if (item.getExtras() != null) {
                            cornerTag = item.getExtras().getString("mark");
                        }
                    }
                    // The item's own type only controls the corner tag; which bean class gets
                    // built depends on the EventInfo code.
                    itemBean = parseItem(item.getEventInfo(), cornerTag);
                    if (itemBean != null && itemBean.isValid()) {
                        LogUtils.debug(TAG, "analyzePageData: itemBean valid");
                        categoryBean.items.add(itemBean);
                    } else {
                        LogUtils.debug(TAG, "analyzePageData: itemBean invalid");
                    }
                }
            }
            if (categoryBean.isValid()) {
                LogUtils.debug(TAG, "analyzePageData: categoryBean valid" + categoryBean.name);
                categoryBeans.add(categoryBean);
            } else {
                LogUtils.debug(TAG, "analyzePageData: categoryBean invalid");
            }
        }
        // Assigned even when every category was dropped, leaving an empty list for the group's
        // isValid check.
        groupBean.categories = categoryBeans;
    }

    /**
     * Returns null when the event or its extras are missing, or when the code is not 56 (filter),
     * 1 (sticker), 57 (image URL), 58 (template) or 59 (dynamic sticker). Otherwise it returns an
     * unvalidated bean, and the caller runs isValid.
     */
    private static ValidatableBean parseItem(EventInfo eventInfo, String cornerTag) {
        if (eventInfo == null) {
            return null;
        }
        Bundle extras = eventInfo.extras;
        if (extras == null) {
            return null;
        }
        FilterItemBean filterItemBean;
        StickerItemBean stickerItemBean;
        TemplateItemBean templateItemBean;
        ImageUrlBean imageUrlBean;
        DynamiStickerItemBean dynamicStickerItemBean;

        ValidatableBean item = null;
        if (eventInfo.code == 56) {
            filterItemBean = new FilterItemBean();
            item = filterItemBean;
            filterItemBean.cornerTag = cornerTag;
            filterItemBean.title = extras.getString("filter_title");
            filterItemBean.packageName = extras.getString("package_name");
            // A version_code that does not parse is ignored, so pluginVersion keeps the bean's
            // default instead of failing the whole item.
            String pluginVersion = extras.getString("version_code");
            if (pluginVersion != null) {
                try {
                    filterItemBean.pluginVersion = Integer.parseInt(pluginVersion);
                } catch (Exception e) {
                }
            }
            filterItemBean.storeImageUrl = firstOrNull(extras.getStringArray("filter_shop_img"));
            filterItemBean.downloadUrl = firstOrNull(extras.getStringArray("filter_detail_download_url"));
            filterItemBean.storeFilterSetName = extras.getString("filter_shop_no");
            try {
                // The string is parsed as hex and the top byte is forced to opaque. For example,
                // "336699" becomes 0x336699, and ORing gives 0xFF336699. A missing key or a value
                // that does not parse as an int ends in opaque white.
                filterItemBean.storeNameBgColor = 0xFF000000 | Integer.valueOf(extras.getString("filter_shop_no_color", "FFFFFFFF"), 16);
            } catch (RuntimeException e) {
                filterItemBean.storeNameBgColor = 0xFFFFFFFF;
            }
            filterItemBean.detailPreviewImgList = toList(extras.getStringArray("filter_detail_img"));
            // The comma-separated names come back as a list with empty entries removed, or null
            // when the string is empty or missing.
            filterItemBean.detailNameList = splitCsv(extras.getString("filter_detail_no"));
            filterItemBean.homeBannerUrl = firstOrNull(extras.getStringArray("home_banner_url"));
            // Case-insensitive match, so "YES" counts. A missing key or any other value gives
            // false.
            filterItemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
            filterItemBean.squareBannerUrl = firstOrNull(extras.getStringArray("filter_square_banner"));
        } else if (eventInfo.code == 1) {
            stickerItemBean = new StickerItemBean();
            item = stickerItemBean;
            stickerItemBean.cornerTag = cornerTag;
            stickerItemBean.title = extras.getString("sticker_title");
            stickerItemBean.packageName = extras.getString("package_name");
            String pluginVersion = extras.getString("version_code");
            if (pluginVersion != null) {
                try {
                    stickerItemBean.pluginVersion = Integer.parseInt(pluginVersion);
                } catch (Exception e) {
                }
            }
            stickerItemBean.storeImageUrl = firstOrNull(extras.getStringArray("sticker_shop_img"));
            stickerItemBean.downloadUrl = firstOrNull(extras.getStringArray("sticker_detail_download_url"));
            stickerItemBean.previewUrlList = toList(extras.getStringArray("sticker_detail_banner"));
            stickerItemBean.stickerUrlList = toList(extras.getStringArray("sticker_detail_img"));
            stickerItemBean.homeBannerUrl = firstOrNull(extras.getStringArray("home_banner_url"));
            stickerItemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
        } else if (eventInfo.code == 57) {
            // Image entries carry only a URL and no corner tag, title or plugin fields.
            imageUrlBean = new ImageUrlBean();
            item = imageUrlBean;
            imageUrlBean.url = firstOrNull(extras.getStringArray("publicity_img_url"));
        } else if (eventInfo.code == 58) {
            templateItemBean = new TemplateItemBean();
            item = templateItemBean;
            templateItemBean.cornerTag = cornerTag;
            templateItemBean.title = extras.getString("template_title");
            templateItemBean.packageName = extras.getString("package_name");
            String pluginVersion = extras.getString("version_code");
            if (pluginVersion != null) {
                try {
                    templateItemBean.pluginVersion = Integer.parseInt(pluginVersion);
                } catch (Exception e) {
                }
            }
            templateItemBean.storeImageUrl = firstOrNull(extras.getStringArray("template_shop_img"));
            templateItemBean.downloadUrl = firstOrNull(extras.getStringArray("template_detail_download_url"));
            templateItemBean.detailPreviewImgList = toList(extras.getStringArray("template_detail_img"));
            templateItemBean.homeBannerUrl = firstOrNull(extras.getStringArray("home_banner_url"));
            templateItemBean.storeBannerUrl = firstOrNull(extras.getStringArray("template_banner_img"));
            templateItemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
            // A missing count makes parseInt receive null and throw, which is swallowed.
            // templatePicCount then keeps its default.
            try {
                templateItemBean.templatePicCount = Integer.parseInt(extras.getString("template_pic_count"));
            } catch (Exception e) {
            }
        } else if (eventInfo.code == 59) {
            dynamicStickerItemBean = new DynamiStickerItemBean();
            item = dynamicStickerItemBean;
            dynamicStickerItemBean.cornerTag = cornerTag;
            dynamicStickerItemBean.packageName = extras.getString("package_name");
            String pluginVersion = extras.getString("version_code");
            if (pluginVersion != null) {
                try {
                    dynamicStickerItemBean.pluginVersion = Integer.parseInt(pluginVersion);
                } catch (Exception e) {
                }
            }
            dynamicStickerItemBean.iconImageUrl = firstOrNull(extras.getStringArray("dynamic_sticker_icon_img"));
            dynamicStickerItemBean.downloadUrl = firstOrNull(extras.getStringArray("dynamic_sticker_detail_download_url"));
            dynamicStickerItemBean.homeBannerUrl = firstOrNull(extras.getStringArray("home_banner_url"));
            dynamicStickerItemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
        }
        return item;
    }

    /**
     * Only the first element is used and any further URLs are ignored. A null or empty array both
     * give null.
     */
    private static String firstOrNull(String[] array) {
        if (array == null || array.length < 1) {
            return null;
        }
        return array[0];
    }

    /**
     * A null array stays null rather than becoming an empty list, so callers can tell a missing
     * key from an empty one. An empty array gives an empty list.
     */
    private static List<String> toList(String[] array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    /**
     * Splits on commas and drops empty pieces. For example, ",a,,b," splits into "", "a", "", "b"
     * and yields [a, b]. A null or empty input gives null, but a string of only commas gives an
     * empty list.
     */
    private static List<String> splitCsv(String csv) {
        if (TextUtils.isEmpty(csv)) {
            return null;
        }
        String[] split = csv.split(",");
        List<String> list = new ArrayList<>();
        for (String element : split) {
            if (!TextUtils.isEmpty(element)) {
                list.add(element);
            }
        }
        return list;
    }
}
