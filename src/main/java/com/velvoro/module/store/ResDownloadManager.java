/*
 * Downloads resource files into a directory chosen by resource type, naming each file by the MD5
 * of its URL so that getLocalPath can rebuild the path later. prepareDownload records each URL's
 * resource type and stats key in two maps. One shared callback, downloadListener, reads those maps
 * when a download succeeds to register the file with LocalResManager, send stats and post a
 * ResChangeEvent. Every callback is also forwarded to each registered DownloadListener. Preset
 * preloading builds its queue once, from at most the first two sticker URLs, and starts one
 * request at a time; each completion or error starts the next.
 */
package com.velvoro.module.store;

import android.text.TextUtils;

import com.green.download.DLDownLoadManager;
import com.green.download.DownloadListener;
import com.green.utils.Md5Utils;
import com.green.utils.ThreadUtils;
import com.green.utils.LogUtils;
import com.velvoro.module.AppApplication;
import com.ully.android.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DownloadTask;
import unnamed.ResChangeEvent;
import unnamed.StatsReporter;
import unnamed.PresetResources;

/**
 * 下载管理
 */
public class ResDownloadManager {

    private static final String TAG = "com.velvoro.module.store.ResDownloadManager";

    private static ResDownloadManager instance;

    /**
     * Every callback in downloadListener iterates this list, and each loop walks a snapshot, so a
     * listener can add or remove itself during dispatch without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    private Map<String,LocalResManager.ResType> resTypes = Collections.synchronizedMap(new HashMap<String,LocalResManager.ResType>());      //下载中给定的url和资源类型对应关系，key是url，value是资源类型。注意要在任务完成后清掉对应的关系

    /**
     * prepareDownload stores null here when no key is given, as preloadPresets does; the isEmpty
     * checks in onComplete and onError then skip the shop events.
     */
    private Map<String,String> eventKeys = new HashMap<>();                     //下载中给定的url和统计上报key之间的对应关系，key值是url，value是key值。在回调中使用

    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized ResDownloadManager getInstance() {
        if (instance == null) {
            instance = new ResDownloadManager();
        }
        return instance;
    }

    /**
     * 添加下载监听器
     */
    public synchronized void addListener(DownloadListener l) {
        // Null and duplicate listeners are ignored, so a listener added twice still gets each
        // callback once.
        if (l == null || listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    /**
     * 移除下载监听器
     */
    public synchronized void removeListener(DownloadListener l) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(l);
    }


    /**
     * 下载队列
     */
    private LinkedList<com.green.download.DownloadRequest> pendingQueue;

    /**
     * Once this is true, the completion or error of any download, not only a preset one, calls
     * preloadPresets again.
     */
    private boolean preloadActive;      //是否在预加载

    /**
     * 下载预设资源。
     * 注意这个函数是异步下载的。
     */
    public void preloadPresets() {
        // The method returns before the flag is set, so without a network no queue is built and no
        // chain starts.
        if (!NetworkUtils.isConnected(AppApplication.getInstance())) {
            return;
        }
        preloadActive = true;

        // 构造下载队列
        if (pendingQueue == null) {
            // The queue is built only on the first connected call. Later calls only poll it, and
            // once it is drained it stays non-null and empty, so nothing is rebuilt.
            pendingQueue = new LinkedList<>();
            // Only indexes 0 and 1 are checked. If the file for index 0 already exists, only the
            // URL at index 1 is queued.
            for (int i = 0; i < PresetResources.STICKER_URLS.length && i < 2; i++) {
                File local = new File(getLocalPath(LocalResManager.ResType.STICKER, PresetResources.STICKER_URLS[i]));
                // This uses the same MD5 path that the finished download is written to, so presets
                // already on disk are skipped.
                if (!local.exists()) {
                    //不存在才加载
                    com.green.download.DownloadRequest task = prepareDownload(LocalResManager.ResType.STICKER, PresetResources.STICKER_URLS[i], null, null);
                    pendingQueue.add(task);
                }
            }
        }
        // 开始下载
        com.green.download.DownloadRequest task = pendingQueue.pollFirst();
        // pollFirst returns null on an empty queue, which ends the chain.
        if (task != null) {
            // The next preset starts only when this one completes or fails, because both callbacks
            // call preloadPresets again.
            DLDownLoadManager.getInstance().start(task, downloadListener);
        }
    }



    /**
     * One callback instance is passed to every start call, so all downloads share the maps and the
     * listener list.
     */
    private DownloadListener.DownloadCallback downloadListener = new DownloadListener.DownloadCallback() {
        @Override
        public void onStart(final DownloadTask task) {
            LogUtils.debug(TAG, "onStart" + task.getUrl());
            for (final DownloadListener p : listeners) {
                p.onStart(task);
            }
        }

        @Override
        public void onConnecting(DownloadTask task) {
            LogUtils.debug(TAG, "onConnecting" + task.getUrl());
            // Stats errors are caught here so that forwarding to the listeners below still
            // happens.
            try {
                if(task != null && task.getUrl() != null){
                    try {
                        URL url = null;
                        try {
                            // If the URL is malformed, url stays null and res_host falls back to
                            // the whole URL string.
                            url = new URL(task.getUrl());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        String host = null;
                        if (url != null) {
                            host = url.getHost();
                        }

                        StatsReporter.event("res_qc")
                                .put("res_host", host == null ? task.getUrl() : host)
                                .put("res_url", task.getUrl())
                                .send();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            for (final DownloadListener p : listeners) {
                p.onConnecting(task);
            }
        }

        @Override
        public void onComplete(final DownloadTask task, final int totalElapsedTime) {
            LogUtils.debug(TAG, "onSuccess" + task.getUrl());
            // Caching runs inside runAsync; listeners, stats and the event are then run through
            // runOnMainThread.
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    // 缓存
                    LocalResManager.ResType resType = resTypes.get(task.getUrl());
                    // The type is looked up before its resTypes entry is removed further down. For
                    // a STICKER URL the path is ResPaths.stickerDir + "/" + md5(url), the same
                    // name prepareDownload gave the file.
                    String path = getLocalPath(resType, task.getUrl());
                    // If addRes reports failure, the file is deleted, so no unregistered file is
                    // left at the path that getLocalPath reports.
                    if (!LocalResManager.getInstance().addRes(resType, path)) {
                        // 如果缓存失败，删掉文件
                        new File(path).delete();
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (final DownloadListener p : listeners) {
                                // Listeners are told only after addRes has run or the file has
                                // been deleted.
                                p.onComplete(task, totalElapsedTime);
                            }
                            try {
                                if(task != null && task.getUrl() != null) {
                                    try {
                                        URL url = null;
                                        try {
                                            url = new URL(task.getUrl());
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }

                                        String host = null;
                                        if (url != null) {
                                            host = url.getHost();
                                        }

                                        // totalElapsedTime is sent as a decimal string, for
                                        // example "1530".
                                        StatsReporter.event("res_qs")
                                                .put("res_rt", String.valueOf(totalElapsedTime))
                                                .put("res_host", host == null ? task.getUrl() : host)
                                                .put("res_url", task.getUrl())
                                                .send();

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The success event is sent only when a key was recorded, and the key
                            // is then removed so it is reported once.
                            if(task != null && !TextUtils.isEmpty(task.getUrl())
                                    && !TextUtils.isEmpty(eventKeys.get(task.getUrl()))) {
                                StatsReporter.event("shop_res_download_success")
                                        .put("eb_key1",eventKeys.get(task.getUrl()))
                                        .send();
                                eventKeys.remove(task.getUrl());
                            }

                            // This continues the preset chain after any successful download.
                            if (preloadActive) {
                                preloadPresets();
                            }
                            resTypes.remove(task.getUrl());

                            // 发送资源变化事件
                            EventBus.getDefault().post(new ResChangeEvent(resType));
                        }
                    });
                }
            });
        }

        @Override
        public void onError(final DownloadTask task, final int errorCode, final int responseCode, final String msg, int totalElapsedTime) {
            LogUtils.debug(TAG, "onError"+(task == null ? "null" : task.getUrl()) + " --> " + msg);
            // Listeners are told before the failure stats are sent.
            for (final DownloadListener p : listeners) {
                p.onError(task, errorCode, responseCode, msg, totalElapsedTime);
            }
            if(task != null && task.getUrl() != null) {
                try {
                    URL url = null;
                    try {
                        url = new URL(task.getUrl());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    String host = null;
                    if (url != null) {
                        host = url.getHost();
                    }

                    // String.valueOf turns a null msg into the text "null" here, while the shop
                    // event below uses "unknown".
                    StatsReporter.event("res_qf")
                            .put("res_rt", String.valueOf(totalElapsedTime))
                            .put("res_code", String.valueOf(errorCode))
                            .put("res_status", String.valueOf(responseCode))
                            .put("res_msg", String.valueOf(msg))
                            .put("res_host", host == null ? task.getUrl() : host)
                            .put("res_url", task.getUrl())
                            .send();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            //下载失败统计上报
            if(task != null && !TextUtils.isEmpty(task.getUrl())
                    && !TextUtils.isEmpty(eventKeys.get(task.getUrl()))) {
                StatsReporter.event("shop_res_data_download_fail")
                        .put("eb_key1",eventKeys.get(task.getUrl()))
                        .put("eb_key2",msg == null ? "unknown" : msg)
                        .send();
            }


            // 出错就继续下载
            if (preloadActive) {
                // A failed preset does not stop preloading; the next queued request starts.
                preloadPresets();
            }
        }

        @Override
        public void onProgress(final DownloadTask task, final int progress) {
            LogUtils.debug(TAG, "onProgress" + task.getUrl() + " --> " + progress);
            for (final DownloadListener p : listeners) {
                p.onProgress(task, progress);
            }
        }

        @Override
        public void onCancel(DownloadTask task) {
            LogUtils.debug(TAG, "onStop" + task.getUrl());
            for (final DownloadListener p : listeners) {
                p.onCancel(task);
            }
            // 点击了取消
            if (task.isCancelled()) {
                // 清空预加载队列
                if (pendingQueue != null) {
                    // Clearing the queue stops the preset chain, because the next preloadPresets
                    // call polls null. The queue stays non-null, so it is not rebuilt.
                    pendingQueue.clear();
                }
            }
        }
    };

    /**
     * This starts the download immediately. The file name is the MD5 of the URL, which matches
     * getLocalPath, so onComplete can find the file again.
     */
    public com.green.download.DownloadRequest enqueueDownload(LocalResManager.ResType resType, String url, String uploadEventKey,
                                                     final DownloadListener listener) {
        // The listener is added to the shared list in prepareDownload, so it receives callbacks
        // for every later download, not only this one.
        com.green.download.DownloadRequest task = prepareDownload(resType, url, uploadEventKey, listener);
        // 开始下载
        DLDownLoadManager.getInstance().start(task, downloadListener);
        return task;
    }

    /**
     * Builds the request and records its type and event key without starting it; preloadPresets
     * queues such requests and starts them one after another.
     */
    private com.green.download.DownloadRequest prepareDownload(LocalResManager.ResType resType, String url, String uploadEventKey,
                                                     final DownloadListener listener) {
        // For a non-empty URL this equals the tag from toHashedName and the name used by
        // getLocalPath.
        String hashedName = Md5Utils.md5(url);
        com.green.download.DownloadRequest task = new com.green.download.DownloadRequest.Builder()
                .tag(toHashedName(url))
                .url(url)
                .dir(getDirectory(resType))
                .fileName(hashedName)
                .build();
        // A null listener is ignored by addListener.
        addListener(listener);

        // 记录url和下载任务类型的对应关系
        resTypes.put(url, resType);
        // 记录url和上传埋点key的对应关系
        eventKeys.put(url, uploadEventKey);
        return task;
    }

    public void cancelDownload(String taskId) {
        DLDownLoadManager.getInstance().cancel(taskId);
    }

    public static String toHashedName(String url) {
        // A null or empty URL is returned unchanged rather than hashed.
        if(TextUtils.isEmpty(url)){
            return url;
        }
        return Md5Utils.md5(url);
    }

    public static String getLocalPath(LocalResManager.ResType resType, String url) {
        if(TextUtils.isEmpty(url)){
            return url;
        }

        // Calls getDirectory, so a type it does not handle yields "null/" + md5(url) through
        // string concatenation.
        return getDirectory(resType) + "/" + Md5Utils.md5(url);
    }

    private static String getDirectory(LocalResManager.ResType resType) {
        // 配合 LocalResManager.ResType 使用
        if (resType == LocalResManager.ResType.STICKER) {
            return ResPaths.stickerDir;
        } else if (resType == LocalResManager.ResType.FILTER) {
            return ResPaths.filterDir;
        } else if (resType == LocalResManager.ResType.TEMPLATE) {
            return ResPaths.templateDir;
        } else if (resType == LocalResManager.ResType.DYNAMIC_STICKER) {
            return ResPaths.dynamicStickerDir;
        }
        // Types other than the four handled ones get a null directory.
        return null;
    }
}
