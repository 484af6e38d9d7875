/*
 * Merges installed sticker packages with the preset list into the beans the sticker bar binds.
 * load reads the local store and keeps only packages that pass isValid, then adds a bean for each
 * preset id not already installed. findPackage reuses load to map a download URL back to its
 * installed bean.
 */
package unnamed;

import android.text.TextUtils;

import com.green.download.DLDownLoadManager;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.edit.bean.StickerPackageDataBean;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import photo.editor.pro.selfie.R;

/**
 * The sticker packages of the editor's sticker bar: the installed ones (READY, in the local
 * store's order), then each preset package not installed yet, keyed by its download URL
 * (DOWNLOADING while its download runs, NO_READY otherwise). A bean's packageId holds the
 * package's id.
 */
public class StickerPackageLoader {

    public List<StickerPackageDataBean> load() {
        List<StickerPackageDataBean> packages = new ArrayList<>();
        Set<String> installed = new HashSet<>();
        for (StickerEntity row : LocalResManager.getInstance().getStickers()) {
            PackageInfo info = new PackageInfo(row.getPath(), row.getIndex());
            // Invalid packages are dropped and not recorded as installed, so a preset with the
            // same id appears again as not installed.
            if (info.isValid()) {
                installed.add(info.getId());
                packages.add(new StickerPackageDataBean(info, info.getTitle(), info.getId()));
            }
        }
        // PresetResources.ids and STICKER_URLS are read by the same index, so both arrays must
        // list the packages in the same order and be equally long.
        for (int i = 0; i < PresetResources.ids.length; i++) {
            String id = PresetResources.ids[i];
            if (installed.contains(id)) {
                continue;
            }
            String url = PresetResources.STICKER_URLS[i];
            // Looks up the task under the URL's hashed name, the same key StickerPageAdapter uses.
            DownloadTask task = DLDownLoadManager.getInstance().getTask(ResDownloadManager.toHashedName(url));
            // A task that exists but is not running counts as NO_READY.
            StickerPackageDataBean.TYPE state = task != null && task.isRunning()
                    ? StickerPackageDataBean.TYPE.DOWNLOADING : StickerPackageDataBean.TYPE.NO_READY;
            // Not installed yet, so the default photo icon is shown and the id fills both the name
            // and the package id.
            packages.add(new StickerPackageDataBean(url, R.drawable.icon_photo_default, id, id, state));
        }
        return packages;
    }

    /**
     * The installed package downloaded from this URL, or null when it is not installed.
     */
    public static StickerPackageDataBean findPackage(String url) {
        // Matching is by the file path this URL's download would be stored at; beans without
        // package info never match. Each call runs a full load.
        String path = ResDownloadManager.getLocalPath(LocalResManager.ResType.STICKER, url);
        for (StickerPackageDataBean bean : new StickerPackageLoader().load()) {
            if (bean.packageInfo != null && TextUtils.equals(bean.packageInfo.getPath(), path)) {
                return bean;
            }
        }
        return null;
    }
}
