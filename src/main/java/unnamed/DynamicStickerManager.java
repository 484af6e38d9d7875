/*
 * Singleton that fetches the dynamic sticker list through one prebuilt request. refresh reapplies
 * the AdManager params off the main thread and sends it. Results come back through onDataLoaded
 * and onError, which post to the main thread, keep type-3 data and fan out to the registered
 * listeners. Separately, initLocalData seeds sticker files and database records from bundled raw
 * resources.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.green.utils.FileUtils;
import com.green.utils.Md5Utils;
import com.green.utils.PrefUtils;
import com.green.utils.ThreadUtils;
import com.velvoro.module.AppApplication;
import com.velvoro.module.db.AppDatabase;
import com.velvoro.module.db.DynamicStickerDao;
import com.velvoro.module.db.PageRecord;
import com.velvoro.module.store.ResPaths;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynamicStickerManager implements DataLoader.Callback<ResourceList> {
    private Context context;
    private ApiRequest request;
    private ApiClient apiClient;

    /**
     * Copy-on-write lets the main thread iterate while listeners are added or removed; a listener
     * added during dispatch misses that event.
     */
    private CopyOnWriteArrayList<DataLoader.Callback<ResourceList>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Latest type-3 result, written only on the main thread; null until one arrives.
     */
    private ResourceList data;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once.
     */
    private static class Holder {
        private static DynamicStickerManager INSTANCE = new DynamicStickerManager();
    }

    private DynamicStickerManager() {
        context = AppApplication.getInstance();
        apiClient = ApiClient.getInstance(context);
        // The params are set here and again in applyConfig before each send.
        apiClient.setCommonParams(AdManager.getInstance().getCommonParams());
        apiClient.setBaseParams(AdManager.getInstance().getBaseParams());

        // The single request (data tree 686, the AI stickers) is built once with this manager as callback: 60 s timeouts and up to
        // 3 retries.
        request = apiClient.newRequest()
                .connectTimeout(60000L)
                .readTimeout(60000L)
                .writeTimeout(60000L)
                .retryCount(3)
                .requestId(686)
                .build(this);
    }

    public static DynamicStickerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Re-applies AdManager params and config off the main thread, then sends the already built
     * request (it is not rebuilt).
     */
    public void refresh() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                applyConfig();
                request.send();
            }
        });
    }

    private void applyConfig() {
        apiClient.setCommonParams(AdManager.getInstance().getCommonParams());
        apiClient.setBaseParams(AdManager.getInstance().getBaseParams());
    }

    public ResourceList getData() {
        return data;
    }

    public synchronized void addListener(DataLoader.Callback<ResourceList> listener) {
        // Null and duplicate listeners are ignored, so each registered listener gets each event
        // once.
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public synchronized void removeListener(DataLoader.Callback<ResourceList> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDataLoaded(final ResourceList data, final boolean fromCache) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Other types are not stored but are still forwarded to listeners.
                if (data.getType() == 3) {
                    DynamicStickerManager.this.data = data;
                }
                for (DataLoader.Callback<ResourceList> listener : listeners) {
                    listener.onDataLoaded(data, fromCache);
                }
            }
        });
    }

    @Override
    public void onError(final int code, final String message) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DataLoader.Callback<ResourceList> listener : listeners) {
                    listener.onError(code, message);
                }
            }
        });
    }

    public static void initLocalDataAsync() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                initLocalData();
            }
        });
    }

    private static void initLocalData() {
        // On the first run (flag false) it wipes the records and the sticker directory, then
        // rebuilds both; later runs only recopy missing folders. The flag is set true at the end
        // even if the array lengths differ or entries are invalid, so the wipe runs once.
        boolean isInitedLocalData = PrefUtils.getBoolean(AppApplication.getInstance(), "SP_KEY_IS_INITED_DYNAMIC_STICKER_LOCAL_DATA");
        DynamicStickerDao pageDao = AppDatabase.getInstance().getDaoSession().getDynamicStickerDao();
        //先删除本地数据
        if (!isInitedLocalData) {
            pageDao.deleteAll();
            FileUtils.deletePath(ResPaths.dynamicStickerDir);
        }
        //判断各数组长度是否一致
        if (BuiltinStickers.folders.length > 0 && BuiltinStickers.folders.length == BuiltinStickers.rawIds.length && BuiltinStickers.folders.length == BuiltinStickers.previews.length) {
            //初始化本地数据
            for (int i = 0; i < BuiltinStickers.folders.length; i++) {
                //地址
                String stickerFolderPath = BuiltinStickers.folders[i];
                //资源id
                int rawId = BuiltinStickers.rawIds[i];
                //文件路径
                if (!TextUtils.isEmpty(stickerFolderPath)) {
                    // Naming the directory by the MD5 of the folder path gives each sticker the
                    // same directory on every run.
                    File stickerFileDir = new File(ResPaths.dynamicStickerDir + "/" + Md5Utils.md5(stickerFolderPath));
                    // Existing directories are left as they are; only missing ones are copied from
                    // the raw resource.
                    if (!stickerFileDir.exists()) {
                        FileUtils.copyRawResource(AppApplication.getInstance(), rawId, stickerFileDir.getAbsolutePath());
                    }
                    if (!isInitedLocalData) {
                        PageRecord pageRecord;
                        StickerFileParser fileParser = new StickerFileParser(stickerFileDir.getAbsolutePath());
                        // An invalid folder gets no record, but its copied files stay.
                        if (!fileParser.isValid()) {
                            continue;
                        }
                        pageRecord = new PageRecord();
                        pageRecord.setName(fileParser.getId());
                        pageRecord.setPath(stickerFileDir.getAbsolutePath());
                        // The index is the position in the built-in arrays.
                        pageRecord.setIndex(i);
                        pageRecord.setRank(fileParser.getRank());
                        pageDao.save(pageRecord);
                    }
                }
            }
        }
        //标记已完成初始化
        PrefUtils.putBoolean(AppApplication.getInstance(), "SP_KEY_IS_INITED_DYNAMIC_STICKER_LOCAL_DATA", true);
    }
}
