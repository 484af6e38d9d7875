/*
 * Base callback for network requests: the start, response and complete hooks do nothing by
 * default, and subclasses must implement onError, which returns a boolean.
 */
package unnamed;

import org.json.JSONObject;

public abstract class NetworkCallback {
    public void onStart(RequestInfo info) {
    }

    public void onResponse(StatEvent event, JSONObject obj) {
    }

    public abstract boolean onError(int code, String msg);

    public void onComplete(RequestInfo info) {
    }
}
