/*
 * Caches server configs by id in a concurrent map that onRequestSuccess fills and getConfig reads.
 * requestConfig starts a fetch through a ConfigRequester built on first use, which reports back to
 * this same object as its listener. The singleton is the one shared cache, so a config fetched for
 * one caller is seen by all callers.
 */
package unnamed;

import android.util.Log;

import com.velvoro.module.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the configs the server sent, by config id, and asks ConfigRequester for the ones a caller
 * lacks. getConfig hands back null until a config has arrived.
 */
public class ConfigManager implements ConfigRequestListener {
    private static final String TAG = "ConfigManager";

    private static ConfigManager instance;

    /**
     * Read without a lock by getConfig and written by onRequestSuccess, so a concurrent map keeps
     * those calls apart.
     */
    private final Map<Integer, ConfigItem> configs = new ConcurrentHashMap<>();
    private ConfigRequester requester;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The config with this id parsed as type, or null if it has not arrived.
     */
    public <T extends JsonParsable> T getConfig(int id, Class<T> type) {
        ConfigItem item = configs.get(id);
        // A missing id gives null rather than starting a request, so callers pair this with
        // requestConfig; parse runs on every call.
        return item == null ? null : item.parse(type);
    }

    /**
     * Asks the server for the config; the answer lands in the cache (onRequestSuccess).
     */
    public synchronized void requestConfig(int id) {
        // Built on the first request under this method's lock, with the application object, so one
        // requester serves all later calls.
        if (requester == null) {
            requester = new ConfigRequester(AppApplication.getInstance(), this);
        }
        // Each call asks for exactly one id, against the first server URL.
        requester.requestConfigs(new int[]{id}, ServerUrls.urls[0], false);
    }

    /**
     * The answer lists one item per id asked for, in the order of the ids.
     */
    @Override
    public void onRequestSuccess(String json, int[] ids, boolean fromCache) {
        // A null answer is dropped and the cache stays as it was.
        if (json == null) {
            return;
        }
        AdConfigResponse response = new AdConfigResponse();
        try {
            // A malformed answer is logged with the ids asked for, and nothing is stored.
            response.parseJSON(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "bad config answer for " + Arrays.toString(ids), e);
            return;
        }
        ArrayList<ConfigItem> items = response.getItems();
        if (items == null) {
            return;
        }
        // Pairs ids and items by position and ignores whichever list is longer: ids {5, 7} with
        // one item store only id 5. A later answer for the same id replaces the earlier one.
        for (int i = 0; i < ids.length && i < items.size(); i++) {
            configs.put(ids[i], items.get(i));
        }
    }

    @Override
    public void onRequestFailed(String errClass, int[] ids, boolean fromCache, String code) {
        // Failure only logs, so the cache keeps any config it already had for these ids.
        Log.w(TAG, "config request failed for " + Arrays.toString(ids) + ": " + errClass + " " + code);
    }
}
