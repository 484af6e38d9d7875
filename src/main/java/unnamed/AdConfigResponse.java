/*
 * Parses a JSON config response. It keeps the raw object, reads a total count and wraps each
 * object element of one array as a ConfigItem, which parses itself into a type later. Parsing
 * stops early on null data or on a missing or empty array, and items then stays as it was.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigResponse implements JsonParsable {
    private JSONObject rawJson;
    private int total;
    private ArrayList<ConfigItem> items;

    public JSONObject getJson() {
        return rawJson;
    }

    public ArrayList<ConfigItem> getItems() {
        return items;
    }

    @Override
    public void parseJSON(JSONObject data) {
        if (data == null) {
            return;
        }
        rawJson = data;
        total = data.optInt(com.abs.tikit.TextDecoder.decode(""));
        JSONArray jsonArray = data.optJSONArray(com.abs.tikit.TextDecoder.decode(""));
        if (jsonArray == null) {
            return;
        }
        final int length = jsonArray.length();
        if (length == 0) {
            return;
        }
        // The list is created only once an element exists, and a second parseJSON call appends to
        // the same list rather than replacing it.
        if (items == null) {
            items = new ArrayList<>();
        }
        for (int i = 0; i < length; i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so items can be shorter than the
            // array.
            if (itemObj != null) {
                ConfigItem item = ConfigItem.fromJson(itemObj);
                items.add(item);
            }
        }
    }
}
