/*
 * Turns a Builder's timeouts, retry count and request id into one request bound to a callback.
 * send() posts to the resolved /resources URL through an OkHttpClient derived from the client's
 * shared one, so the timeouts apply to this request only. Network failures send the request again
 * from OkHttp's callback thread, and each attempt rebuilds the body. HTTP errors and answers that
 * do not parse are not retried. Every outcome, success or failure, is posted to the main thread
 * through mainHandler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A data-tree request: send() posts the request id (with the client's parameters) to the server
 * and hands the answer, parsed into a ResourceList, to the callback on the main thread. A failure
 * reaches onError with the HTTP status, or ERROR_NETWORK once the retries are spent, or
 * ERROR_BAD_ANSWER when the answer does not parse.
 */
public class ApiRequest {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_BAD_ANSWER = -2;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final ApiClient client;
    private final OkHttpClient httpClient;
    private final int requestId;
    private final int retryCount;
    private final DataLoader.Callback<ResourceList> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiRequest(Builder builder, DataLoader.Callback<ResourceList> callback) {
        client = builder.client;
        // newBuilder() shares the client's connection pool and dispatcher; only the three timeouts
        // differ.
        httpClient = client.getHttpClient().newBuilder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        requestId = builder.requestId;
        retryCount = builder.retryCount;
        this.callback = callback;
    }

    /**
     * Sends the request; it may be sent again later, each time with the client's current
     * parameters.
     */
    public void send() {
        send(0);
    }

    /**
     * attempt counts the sends made so far, starting at 0.
     */
    private void send(final int attempt) {
        Request request = new Request.Builder()
                .url(ServerUrls.resolve("/resources"))
                .post(RequestBody.create(JSON_TYPE, client.buildBody(requestId)))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Example: retryCount 2 sends at attempts 0, 1 and 2, and the third failure
                // reports ERROR_NETWORK with the exception text.
                if (attempt < retryCount) {
                    send(attempt + 1);
                } else {
                    fail(ERROR_NETWORK, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so it is consumed and closed on both
                // paths; string() reads it to the end.
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    fail(response.code(), response.message());
                    return;
                }
                final ResourceList data;
                try {
                    // Any JSONException, whether from the JSONObject constructor or from fromJson,
                    // becomes ERROR_BAD_ANSWER.
                    data = ResourceList.fromJson(new JSONObject(text), requestId);
                } catch (JSONException e) {
                    fail(ERROR_BAD_ANSWER, e.getMessage());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataLoaded(data, false);
                    }
                });
            }
        });
    }

    /**
     * code is either an HTTP status such as 404 or one of the negative ERROR_ constants, which can
     * never equal a status.
     */
    private void fail(final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Collects a request's settings; timeouts are in milliseconds.
     */
    public static class Builder {
        private final ApiClient client;
        /**
         * Defaults: 10 seconds for each timeout and no retries.
         */
        private long connectTimeout = 10000L;
        private long readTimeout = 10000L;
        private long writeTimeout = 10000L;
        private int retryCount;
        private int requestId;

        Builder(ApiClient client) {
            this.client = client;
        }

        public Builder connectTimeout(long millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(long millis) {
            readTimeout = millis;
            return this;
        }

        public Builder writeTimeout(long millis) {
            writeTimeout = millis;
            return this;
        }

        /**
         * How many times a request that fails to reach the server is sent again.
         */
        public Builder retryCount(int count) {
            retryCount = count;
            return this;
        }

        /**
         * The id of the data tree asked for, e.g. 685 for the store catalogue.
         */
        public Builder requestId(int id) {
            requestId = id;
            return this;
        }

        public ApiRequest build(DataLoader.Callback<ResourceList> callback) {
            return new ApiRequest(this, callback);
        }
    }
}
