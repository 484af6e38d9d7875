/*
 * Sends one asynchronous GET per request call through a single shared OkHttpClient. On a
 * successful answer it parses the trimmed body as a long and passes it to
 * ServerTimeSync.setServerTime; otherwise it only logs.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the server time (the answer's body is the time in milliseconds since the epoch) and
 * hands it to ServerTimeSync.
 */
public class TimeRequester {
    private static final String TAG = "TimeRequester";
    private static final TimeRequester instance = new TimeRequester();

    private final OkHttpClient httpClient = new OkHttpClient();

    public static TimeRequester getInstance() {
        return instance;
    }

    public void request(String url) {
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "time request failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread; an unsuccessful response is closed here
                // because its body is never read.
                if (!response.isSuccessful()) {
                    Log.w(TAG, "time request answered " + response.code());
                    response.close();
                    return;
                }
                try {
                    // string() reads the whole body and closes it, and trim drops surrounding
                    // whitespace, so a body of 12345 followed by a newline sets 12345.
                    ServerTimeSync.getInstance().setServerTime(Long.parseLong(response.body().string().trim()));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "bad time answer", e);
                }
            }
        });
    }
}
