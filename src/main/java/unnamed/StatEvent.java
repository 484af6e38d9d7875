/*
 * Holds a single analytics event as a JSON object plus its serialized string, a category, a
 * creation time and bookkeeping for retries and the server id. Callers add parameters with the
 * chained put methods and then call send. send serializes the current JSON into jsonString and
 * passes the event to the reporter once. The JSON object can also be rebuilt lazily from a stored
 * string, so an event can be created from either form.
 */
package unnamed;

import android.text.TextUtils;

import com.stat.watcher.event.EventCategory;
import com.stat.watcher.report.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class StatEvent {

    /**
     * -1 until setServerId assigns a value.
     */
    private long serverId = -1;
    private JSONObject jsonObject;  //Cache
    /**
     * The serialized form handed to the reporter. It is refreshed from the JSON object by
     * prepareReport, so it can be out of date after later put calls until then.
     */
    private String jsonString;
    private EventCategory category;
    private long createTime;
    private int retryCount = 0;
    protected String eventName;
    private boolean sent;

    /**
     * Leaves jsonObject and jsonString null and createTime 0. The first put then caches an empty
     * JSON object through toJson.
     */
    StatEvent() {
        this.category = EventCategory.common;
    }

    /**
     * jsonString is a snapshot of the object at construction time; later puts change only the
     * object until prepareReport runs.
     */
    StatEvent(EventCategory category, JSONObject jsonObject) {
        this.category = category;
        this.jsonObject = jsonObject;
        this.jsonString = jsonObject.toString();
        this.createTime = System.currentTimeMillis();
    }

    /**
     * An event to build: its parameters are added with put and it is written out by send.
     */
    StatEvent(int categoryCode, String eventName) {
        this.category = EventCategory.fromCode(categoryCode);
        this.eventName = eventName;
        this.jsonObject = new JSONObject();
        this.createTime = System.currentTimeMillis();
    }

    public long getServerId() {
        return serverId;
    }

    public EventCategory getCategory() {
        return category;
    }

    public void setCategory(int code) {
        category = EventCategory.fromCode(code);
    }

    void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getJsonString() {
        return jsonString;
    }

    int getCategoryCode() {
        return category.getCode();
    }

    /**
     * Returns the cached object if present. Otherwise it parses and caches jsonString. If the
     * string is empty or unparsable, it returns a fresh empty object that is not cached here, so
     * changes made to it are lost unless toJson is used.
     */
    public JSONObject getJsonObject() {
        if (jsonObject != null) {
            return jsonObject;
        }
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Writes through toJson, so the fallback object becomes cached and keeps the value. A null
     * value is stored as JSONObject.NULL, so the key is present with a null value rather than
     * being removed. A JSONException, for example from a non-finite double, is printed and the
     * call still returns this.
     */
    public StatEvent put(String key, Object value) {
        try {
            toJson().put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatEvent putNumber(String key, Number value) {
        return put(key, value);
    }

    public StatEvent putString(String key, String value) {
        return put(key, value);
    }

    public StatEvent putDate(String key, Date value) {
        // Dates are stored as epoch milliseconds. A null date becomes a key with a JSON null
        // value.
        return put(key, value == null ? null : value.getTime());
    }

    /**
     * Marks the event as already sent (true) or not (false); a sent event is not reported again.
     */
    public StatEvent setSent(boolean value) {
        sent = value;
        return this;
    }

    /**
     * Caches the result of getJsonObject, which makes the empty fallback object persistent for
     * later puts.
     */
    public JSONObject toJson() {
        if (jsonObject == null) {
            jsonObject = getJsonObject();
        }
        return jsonObject;
    }

    public boolean shouldReport() {
        return !sent;
    }

    public void prepareReport() {
        // Re-serializes so the reported string includes every parameter added since construction.
        jsonString = toJson().toString();
    }

    /**
     * Hands the event to the reporter, which writes it to Logcat, once.
     */
    public void send() {
        // The event is marked sent only after report returns. If report throws, the event stays
        // unsent and can be sent again.
        if (shouldReport()) {
            prepareReport();
            EventReporter.getInstance().report(this);
            setSent(true);
        }
    }

    @Override
    public String toString() {
        // Prints "null" for the event name when the event was not built with the name constructor.
        return eventName + " " + toJson();
    }
}
