/*
 * Builds the filter groups shown to the user from the local store's installed filter packages and
 * keeps the last result for reuse. The two static Original items sit outside the groups.
 * loadFilterGroups is synchronized, so the cached list is built and swapped under one lock.
 */
package unnamed;

import com.library.gpuimage.GPUImageFilter;
import com.velvoro.module.camera.bean.FilterGroup;
import com.velvoro.module.camera.bean.FilterItem;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.store.LocalResManager;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The filters offered to the user: the original (no filter), first in every list, and one group
 * per installed filter package, in the local store's order.
 */
public class FilterManager {

    /**
     * No filter, for pictures and for the camera's preview where it takes the camera's external
     * (OES) texture directly.
     */
    public static final FilterItem originalFilter =
            new FilterItem("Original", R.drawable.icon_photo_default, new GPUImageFilter());
    public static final FilterItem originalOesFilter =
            new FilterItem("Original", R.drawable.icon_photo_default, new OesInputFilter());

    private static FilterManager instance;

    /**
     * Null until the first load, then replaced as a whole on reload, so lists handed out earlier
     * keep their old contents.
     */
    private List<FilterGroup> groups;

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * One group per installed filter package: title = the package's title, packageId = its id.
     * Each item carries the package's resources and icon and its title index (group index + 1,
     * as index 0 is the original's title). With reload false the last loaded groups are given
     * back when there are any.
     */
    public synchronized List<FilterGroup> loadFilterGroups(boolean reload) {
        // After any load groups is non-null, even when empty, so with reload false no new query
        // runs.
        if (groups != null && !reload) {
            return groups;
        }
        List<FilterGroup> result = new ArrayList<>();
        for (FilterEntity entity : LocalResManager.getInstance().getFilters()) {
            FilterConfig config = entity.getResource();
            List<PluginFilter> filters = config.getFilters();
            List<Integer> icons = config.getFilterIconIds();
            List<FilterItem> items = new ArrayList<>();
            // Pairs filters and icons by position and stops at the shorter list, so a filter
            // without an icon is not shown.
            for (int i = 0; i < filters.size() && i < icons.size(); i++) {
                PluginFilter filter = filters.get(i);
                FilterItem item = new FilterItem(filter.getFilterName(), config.getTitle(),
                        config.getResources(), icons.get(i), filter);
                // result.size() is this group's index before it is added: the first package's
                // items get 1, the second's get 2.
                item.titleIndex = result.size() + 1;
                items.add(item);
            }
            // A package with no usable filters still adds a group with an empty item list.
            result.add(new FilterGroup(config.getTitle(), config.getId(), items, false));
        }
        groups = result;
        return result;
    }

    /**
     * The camera's input pass for devices that preview through an external (OES) texture.
     */
    static class OesInputFilter extends GPUImageFilter {
    }
}
