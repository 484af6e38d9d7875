/*
 * Holds one raw JSON object and turns it into a JsonParsable when first asked. The type is created
 * by reflection through its no-argument constructor, and the result is cached.
 */
package unnamed;

import org.json.JSONObject;

public class ConfigItem {
    private JSONObject json;
    private JsonParsable parsed;


    public static ConfigItem fromJson(JSONObject json) {
        ConfigItem configItem = new ConfigItem();
        configItem.json = json;
        return configItem;
    }


    /**
     * The first successful parse is cached and returned on every later call. If creation or
     * parseJSON throws, nothing is cached, null is returned and the next call tries again.
     */
    public <T extends JsonParsable> T parse(Class<T> tClass) {
        if (parsed == null) {
            try {
                T t = tClass.newInstance();
                t.parseJSON(json);
                parsed = t;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (T) parsed;
    }
}
