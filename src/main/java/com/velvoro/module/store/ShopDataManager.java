/*
 * Loads the shop's resource list through one request that is built once and sent again on each
 * refresh. The constructor sets common and base parameters from AdManager and builds the request
 * with this object as its callback. refresh re-reads those parameters on a background thread
 * before each send. onDataLoaded and onError run on the main thread: they send stats, keep data
 * whose request id matches, and forward the result to every registered callback.
 */
package com.velvoro.module.store;

import android.annotation.SuppressLint;
import android.content.Context;

import com.green.utils.ThreadUtils;
import com.velvoro.module.AppApplication;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AdManager;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.DataLoader;
import unnamed.ResourceList;
import unnamed.StatsReporter;

/**
 * 集中管理商店资源数据
 */
public class ShopDataManager implements DataLoader.Callback<ResourceList> {

    /**
     * The singleton holds only the context returned by AppApplication.getInstance().
     */
    @SuppressLint("StaticFieldLeak")
    private static ShopDataManager instance;

    /**
     * Synchronized lazy creation; the first call also builds the request in the constructor.
     */
    public static synchronized ShopDataManager getInstance() {
        if (instance == null) {
            instance = new ShopDataManager();
        }
        return instance;
    }

    private Context context;
    private ApiClient apiClient;
    private ApiRequest request;

    private ShopDataManager() {
        context = AppApplication.getInstance();
        apiClient = ApiClient.getInstance(context);

        // These values are read once here; reloadConfig reads them again before every send.
        apiClient.setCommonParams(AdManager.getInstance().getCommonParams());                            //通用参数
        apiClient.setBaseParams(AdManager.getInstance().getBaseParams());                              //基础参数

        // The timeouts are 60000 ms, which is 60 seconds each. Request id 685 must match the check
        // in onDataLoaded.
        request = apiClient.newRequest()
                .connectTimeout(60000L)                                      //连接超时
                .readTimeout(60000L)                                         //读取时间
                .writeTimeout(60000L)                                        //写超时
                .requestId(685)
                .build(this);                                                                     //结果回调
    }

    /**
     * Refreshes the parameters on a background thread, then sends the request; the answer comes
     * through onDataLoaded or onError.
     */
    public void refresh() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // The parameters are reloaded before send so that each request carries the current
                // values from AdManager.
                reloadConfig();
                request.send();
            }
        });
    }

    private void reloadConfig() {
        // 更新一下基本参数
        apiClient.setCommonParams(AdManager.getInstance().getCommonParams());                            //通用参数
        apiClient.setBaseParams(AdManager.getInstance().getBaseParams());                              //基础参数
    }

    /**
     * 获取数据
     */
    private ResourceList latestData;

    /**
     * Returns null until data with request id 685 has arrived; that data may come from the cache.
     */
    public ResourceList getData() {
        return latestData;
    }

    /**
     * Dispatch loops walk a snapshot, so callbacks can unregister themselves while results are
     * delivered.
     */
    private CopyOnWriteArrayList<DataLoader.Callback<ResourceList>> listeners = new CopyOnWriteArrayList<>();


    /**
     * 添加监听器
     */
    public synchronized void addListener(DataLoader.Callback<ResourceList> l) {
        // Null and duplicate callbacks are ignored.
        if (l == null || listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    /**
     * 移除监听器
     */
    public synchronized void removeListener(DataLoader.Callback<ResourceList> l) {
        listeners.remove(l);
    }

    @Override
    public void onDataLoaded(final ResourceList data, final boolean fromCache) {

        // latestData is written and listeners are called only inside this main-thread runnable.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Data with any other id is still forwarded to the listeners but is not kept.
                if(data.getRequestId() == 685) {
                    latestData = data;
                }

                // Only results that did not come from the cache are counted as a success.
                if (!fromCache) {
                    StatsReporter.event("shop_data_success")
                            .send();
                }

                for (DataLoader.Callback<ResourceList> l : listeners) {
                    l.onDataLoaded(data, fromCache);
                }
            }
        });
    }

    @Override
    public void onError(final int errorCode, final String message) {

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null message is reported as "unknown", and errorCode goes in as eb_key2.
                StatsReporter.event("shop_data_fail")
                        .put("eb_key1", message == null ? "unknown" : message)
                        .put("eb_key2", errorCode)
                        .send();

                // Listeners are told after the failure stats are sent.
                for (DataLoader.Callback<ResourceList> l : listeners) {
                    l.onError(errorCode, message);
                }
            }
        });
    }
}
