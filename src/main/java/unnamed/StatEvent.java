package unnamed;

import android.text.TextUtils;

import com.stat.watcher.event.EventCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEvent {

    private long serverId = -1;
    private JSONObject jsonObject;  //Cache
    private String jsonString;
    private EventCategory category;
    private long createTime;
    private int retryCount = 0;

    StatEvent() {
        this.category = EventCategory.common;
    }

    StatEvent(EventCategory category, JSONObject jsonObject) {
        this.category = category;
        this.jsonObject = jsonObject;
        this.jsonString = jsonObject.toString();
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
}
