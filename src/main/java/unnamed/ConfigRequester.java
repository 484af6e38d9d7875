/*
 * Posts encrypted requests for remote configs by numeric id and hands the decrypted response text
 * to a ConfigRequestListener. Ids are kept in a synchronized pending list so that an id already in
 * flight is not requested again, and each id leaves the list when its call ends. Network failures
 * are retried with an endpoint chosen from the error type and test mode; a counter shared by all
 * calls limits the retries, after which the listener is told. HTTP error codes go to ErrorReporter
 * through an interceptor, and non-2xx responses reach the listener as failures.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ully.android.AppIdHelper;
import com.ully.android.RequestHelper;
import com.ully.android.StatLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要进行配置请求并将数据通过回调传到外面
 */

public class ConfigRequester {
    /**
     * Client with the response-code interceptor and 30-second connect, write and read timeouts.
     */
    private OkHttpClient httpClient;
    private ConfigRequestListener listener;
    /**
     * Holds the ids in flight as strings; it is synchronized because OkHttp callbacks remove
     * entries from another thread.
     */
    private List pendingIds = Collections.synchronizedList(new ArrayList());
    private int versionCode;
    private Context context;
    /**
     * Counts retries since the last response or the last final failure, and is shared by every
     * request of this instance.
     */
    private int retryCount;
    private boolean testMode;

    public ConfigRequester(Context context, ConfigRequestListener listener) {
        // The version code is read once and sent in every request's basic parameters.
        versionCode = AppIdHelper.getVersionCode(context);
        this.context = context;
        this.listener = listener;
        httpClient = new OkHttpClient.Builder().addInterceptor(new ResponseCodeInterceptor()).connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void requestConfigs(final int[] ids, String url, final boolean fromCache) {
        final ArrayList requested = new ArrayList();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(url).addHeader("content-type", "application/x-www-form-urlencoded");
        try {
            final JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (int id : ids) {
                // Negative ids are dropped without being requested.
                if (id < 0) {
                    continue;
                }
                // Ids are compared as strings, so id 7 matches the stored "7"; an id in flight is
                // skipped, not queued.
                if (pendingIds.contains(id + "")) {
                    if (StatLog.isEnabled()) {
                        StatLog.debug("ABTest", "业务id：" + id + "--正在请求");
                    }
                    continue;
                }
                pendingIds.add(id + "");
                // requested keeps only the Integer ids this call added, so the callbacks release
                // just those from pendingIds.
                requested.add(id);
                array.put(id);
            }
            // Nothing new to send: for ids {-1, 5} with 5 already pending, the array stays empty
            // and no call is made.
            if (array.length() == 0) {
                return;
            }
            jsonObject.put("server_ids", array);
            //拼接basic
            jsonObject.put("basic", RequestHelper.buildBasicParams(context, versionCode, "", ClientInfo.getProductId(), ClientInfo.getChannel(), ClientInfo.getEntrance(), ClientInfo.getUserType()));
            String data = jsonObject.toString();
            if (StatLog.isEnabled()) {
                StatLog.debug("ABTest", "请求参数=", data);
                StatLog.debug("ABTest", "url=", url);
            }
            try {
                // If encryption throws, data keeps the plain JSON string and that is what gets
                // sent.
                data = CryptoUtil.encrypt(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Headers are built from the final body string, after encryption.
            Headers headers = RequestHelper.buildHeaders(data, true);
            if (StatLog.isEnabled()) {
                StatLog.debug("ABTest", "headers=", headers.toString());
                StatLog.debug("ABTest", "加密后=请求参数=", data);
            }

            okhttp3.RequestBody formBody = RequestHelper.buildBody(data);
            Call call = httpClient.newCall(builder.headers(headers)
                    .post(formBody)
                    .build());
            okhttp3.Callback callback = new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // The ids are released first so the retry below can request them again instead
                    // of skipping them as pending.
                    for (Object obj : requested) {
                        int id = (int) obj;
                        if (id < 0) {
                            continue;
                        }
                        pendingIds.remove("" + id);
                    }
                    // The counter goes 0→1→2→3 over three retries. The fourth failure finds 3,
                    // resets it to 0 and reports to the listener with code "1".
                    if (retryCount < 3) {
                        retryCount++;
                        // Retries reuse the original ids and fromCache but use a resolved
                        // endpoint, not the caller's url; test mode always takes the test
                        // endpoint.
                        if (e instanceof SSLException) {
                            requestConfigs(ids, testMode
                                    ? ServerUrls.resolve("https://config.service.example/ad/management/get_configures_list_test/v3")
                                    : ServerUrls.resolve("https://config.service.example/ad/management/get_configures_list/v3"), fromCache);
                            if (StatLog.isEnabled()) {
                                StatLog.debug("ABTest", "SSLException=", e.getClass().getName());
                            }
                            return;
                        }
                        // Unknown-host errors are detected from the exception text, and in live
                        // mode the retry goes to a different host.
                        if (e.toString().contains("UnknownHostException")) {
                            requestConfigs(ids, testMode
                                    ? ServerUrls.resolve("https://config.service.example/ad/management/get_configures_list_test/v3")
                                    : ServerUrls.resolve("http://203.0.113.10/ad/management/get_configures_list/v3"), fromCache);
                            if (StatLog.isEnabled()) {
                                StatLog.debug("ABTest", "UnknownHostException=", e.getClass().getName());
                            }
                            return;
                        } else {
                            if (StatLog.isEnabled()) {
                                StatLog.debug("ABTest", "not===UnknownHostException=", e.getClass().getName());
                            }
                            requestConfigs(ids, testMode
                                    ? ServerUrls.resolve("https://config.service.example/ad/management/get_configures_list_test/v3")
                                    : ServerUrls.resolve("https://config.service.example/ad/management/get_configures_list/v3"), fromCache);
                            return;
                        }
                    } else {
                        retryCount = 0;
                        if (listener != null) {
                            listener.onRequestFailed(e.getClass().getName(), ids, fromCache, "1");
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response, even an HTTP error, resets the shared retry counter.
                    retryCount = 0;
                    for (Object obj : requested) {
                        int id = (int) obj;
                        if (id < 0) {
                            continue;
                        }
                        pendingIds.remove("" + id);
                    }
                    if (listener != null) {
                        // isSuccessful covers codes 200–299; other codes close the response and
                        // reach the listener with the status code as the last argument.
                        if (!response.isSuccessful()) {
                            response.close();
                            listener.onRequestFailed("HttpStatus", ids, fromCache, response.code() + "");
                            return;
                        }
                        // Every double quote is stripped, so a body sent as a JSON string literal
                        // loses its surrounding quotes before decryption.
                        String json = response.body().string().replace("\"", "");
                        if (StatLog.isEnabled())
                            StatLog.debug("ABTest", "解密前onResponse=", json);
                        try {
                            // A decryption failure is reported with the exception class name and
                            // the HTTP code, and no text is passed on.
                            json = CryptoUtil.decrypt(json, "UTF-8");
                            StatLog.debug("ABTest", "解密后-onResponse=", json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onRequestFailed(e.getClass().getName(), ids, fromCache, response.code() + "");
                            return;
                        }
                        listener.onRequestSuccess(json, ids, fromCache);
                    }
                }
            };
            // Enqueued through the Firebase Performance OkHttp wrapper, so the call runs
            // asynchronously and the callbacks run on an OkHttp thread.
            FirebasePerfOkHttpClient.enqueue(call, callback);
        } catch (JSONException e) {
            // A failure while building the JSON body ends the method with nothing enqueued.
            e.printStackTrace();
        }
    }

    /**
     * Application interceptor: codes below 200 or from 400 up are reported with the ServerUrls
     * list joined by commas, and the response is returned unchanged so the callbacks still see it.
     */
    class ResponseCodeInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            if (response != null) {
                int code = response.code();
                if (code < 200 || code >= 400) {
                    StringBuilder builder = new StringBuilder();
                    if (ServerUrls.urls != null) {
                        // For urls {a, b, c} this gives "a,b,c", with no comma after the last
                        // entry; a null list gives an empty string.
                        for (int i = 0, size = ServerUrls.urls.length; i < size; i ++) {
                            String url = ServerUrls.urls[i];
                            builder.append(url);
                            if (i != size - 1) {
                                builder.append(",");
                            }
                        }
                    }
                    ErrorReporter.reportHttpError("", builder.toString(), code + "");
                }
            }
            return response;
        }
    }
}
