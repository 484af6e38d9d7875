/*
 * ConfigManager.getConfig requires its target types to implement this.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config or response object that fills itself from JSON.
 */
public interface JsonParsable {
    void parseJSON(JSONObject data) throws JSONException;
}
