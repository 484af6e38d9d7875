/*
 * Builds the template list for one photo count from two sources: the valid local records from
 * LocalResManager, then the template items found by walking the store's parsed catalogue. Both
 * passes share one id set, so each package id is listed once and a local copy wins over its store
 * entry. A store item's state comes from looking up its download task in DLDownLoadManager.
 */
package unnamed;

import com.green.download.DLDownLoadManager;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;
import com.velvoro.module.store.ShopDataManager;
import com.velvoro.module.store.activity.StoreDataParser;
import com.velvoro.module.store.bean.CategoryBean;
import com.velvoro.module.store.bean.StoreGroupBean;
import com.velvoro.module.store.bean.TemplateItemBean;
import com.velvoro.module.store.bean.ValidatableBean;
import com.velvoro.module.template.bean.TemplatePackageDataBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The templates for a photo count: the downloaded ones (READY, in the local store's order), then
 * the store's others (DOWNLOADING while their download runs, NO_READY otherwise).
 */
public class TemplateRepository {

    /**
     * Created lazily on the first getInstance call; the method is synchronized so concurrent first
     * calls still share one instance.
     */
    private static TemplateRepository instance;

    public static synchronized TemplateRepository getInstance() {
        if (instance == null) {
            instance = new TemplateRepository();
        }
        return instance;
    }

    public List<TemplatePackageDataBean> getTemplates(int photoCount, boolean withStore) {
        List<TemplatePackageDataBean> templates = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (ResourceRecord record : LocalResManager.getInstance().getTemplates()) {
            PluginContext plugin = record.getResource();
            // ids.add runs last, so only accepted records claim an id; when local records share an
            // id, the first in LocalResManager's order is kept.
            if (plugin.isValid() && plugin.getPictureCount() == photoCount && ids.add(plugin.getId())) {
                templates.add(new TemplatePackageDataBean(plugin, plugin.getTitle()));
            }
        }
        if (withStore) {
            for (TemplateItemBean item : storeTemplates()) {
                if (item.templatePicCount == photoCount && ids.add(item.packageName)) {
                    // Download tasks are keyed by the hashed name of the download URL, so a store
                    // item counts as DOWNLOADING only while a running task exists under that key;
                    // a finished or absent task gives NO_READY.
                    DownloadTask task = DLDownLoadManager.getInstance().getTask(ResDownloadManager.toHashedName(item.downloadUrl));
                    TemplatePackageDataBean.TYPE type = task != null && task.isRunning()
                            ? TemplatePackageDataBean.TYPE.DOWNLOADING : TemplatePackageDataBean.TYPE.NO_READY;
                    templates.add(new TemplatePackageDataBean(item.needReward, item.storeImageUrl, item.title,
                            item.downloadUrl, item.packageName, item.pluginVersion, type));
                }
            }
        }
        return templates;
    }

    /**
     * The template items of the store's last loaded catalogue (none before it has loaded).
     */
    private List<TemplateItemBean> storeTemplates() {
        List<TemplateItemBean> items = new ArrayList<>();
        List<StoreGroupBean> groups = new ArrayList<>();
        // Parses the catalogue afresh into a new list on every call, so the result follows
        // ShopDataManager's current data; groups or categories without children are skipped.
        StoreDataParser.initTabs(groups, ShopDataManager.getInstance().getData());
        for (StoreGroupBean group : groups) {
            if (group.categories == null) {
                continue;
            }
            for (CategoryBean category : group.categories) {
                if (category.items == null) {
                    continue;
                }
                for (ValidatableBean item : category.items) {
                    if (item instanceof TemplateItemBean) {
                        items.add((TemplateItemBean) item);
                    }
                }
            }
        }
        return items;
    }
}
