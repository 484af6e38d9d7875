/*
 * A lazily created singleton that holds the app's package name, one OkHttpClient and two JSON
 * parameter objects. ApiRequest derives its per-request clients from the shared one and calls
 * buildBody on every send. The parameter fields are volatile and the setters replace them whole,
 * so a body built on a network thread uses the latest objects.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * The one client of the server's data-tree requests: it holds the common and base parameters that
 * every request sends along and the HTTP client the requests share. newRequest starts a request.
 */
public class ApiClient {
    private static ApiClient instance;

    private final String packageName;
    private final OkHttpClient httpClient = new OkHttpClient();
    private volatile JSONObject commonParams;
    private volatile JSONObject baseParams;

    private ApiClient(Context context) {
        // Only the package name is kept from the context, so the singleton holds no reference to
        // an Activity.
        packageName = context.getPackageName();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public void setCommonParams(JSONObject commonParams) {
        this.commonParams = commonParams;
    }

    public void setBaseParams(JSONObject baseParams) {
        this.baseParams = baseParams;
    }

    public ApiRequest.Builder newRequest() {
        return new ApiRequest.Builder(this);
    }

    OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The body of a data-tree request: {"request_id", "package", "common", "base"}, with the
     * parameters as they are when the request is sent.
     */
    String buildBody(int requestId) {
        JSONObject body = new JSONObject();
        try {
            body.put("request_id", requestId);
            body.put("package", packageName);
            // A null parameter object leaves its key out of the body, because JSONObject.put
            // removes a key when given a null value.
            body.put("common", commonParams);
            body.put("base", baseParams);
        } catch (JSONException e) {
            // put fails only on non-finite numbers, which none of these are.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
