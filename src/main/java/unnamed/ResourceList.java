/*
 * Parses a server JSON tree into ResourceList nodes. fromJson builds one node, turns its extras
 * and its event's extras into Bundles through toBundle, and calls itself for each child object, so
 * the whole tree shares the request id given at the top. After parsing, nodes are only read
 * through getters, and nothing here sets their fields again.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One node of a data tree the server sends (a request's root, a group, a category or an item):
 * name, type and order, its own extras, an item's event (code and extras), its children, and the
 * id of the request it answers.
 */
public class ResourceList {
    private int requestId;
    private String name;
    private int type;
    private int order;
    private Bundle extras;
    private EventInfo eventInfo;
    private List<ResourceList> children;

    /**
     * Builds the node and its subtree from the server's JSON:
     * {"name", "type", "order", "extras": {...}, "event": {"code", "id", "extras": {...}},
     * "children": [...]}, every key optional. An extras value that is an array becomes a string
     * array, any other value a string.
     */
    static ResourceList fromJson(JSONObject json, int requestId) {
        ResourceList node = new ResourceList();
        node.requestId = requestId;
        // optString with a null fallback keeps a missing name null rather than empty; type and
        // order fall back to 0 when absent or not numeric.
        node.name = json.optString("name", null);
        node.type = json.optInt("type");
        node.order = json.optInt("order");
        node.extras = toBundle(json.optJSONObject("extras"));
        JSONObject event = json.optJSONObject("event");
        // eventInfo stays null when the node has no event object, so callers must check it before
        // reading code, id or extras.
        if (event != null) {
            node.eventInfo = new EventInfo();
            node.eventInfo.code = event.optInt("code");
            node.eventInfo.id = event.optInt("id");
            node.eventInfo.extras = toBundle(event.optJSONObject("extras"));
        }
        JSONArray children = json.optJSONArray("children");
        // children stays null when the key is absent but becomes an empty list for an empty array;
        // entries that are not objects are skipped, so the list can be shorter than the array.
        if (children != null) {
            node.children = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    // Recursion passes the same requestId down, so every node of the tree reports
                    // the request it answers.
                    node.children.add(fromJson(child, requestId));
                }
            }
        }
        return node;
    }

    /**
     * Returns null when there is no extras object. Example: {"tags":["a","b"],"n":3} yields the
     * string array ["a","b"] under tags and the string "3" under n.
     */
    private static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                String[] values = new String[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.optString(i);
                }
                bundle.putStringArray(key, values);
            } else {
                bundle.putString(key, json.optString(key));
            }
        }
        return bundle;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public Bundle getExtras() {
        return extras;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    public List<ResourceList> getChildren() {
        return children;
    }
}
