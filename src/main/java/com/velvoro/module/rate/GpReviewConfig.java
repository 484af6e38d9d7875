/*
 * Holds the rating-prompt settings read from a JSON config object. parseJSON copies known keys
 * into private ints and keeps the source object, and the getters expose them to callers such as
 * SettingActivity, which shows its support entry only when getAdSwitch returns 1.
 */
package com.velvoro.module.rate;

import com.ully.android.StatLog;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParsable;

/**
 * Google Play 评价配置
 */

public final class GpReviewConfig implements JsonParsable {
    /**
     * The rate prompt's switch: the automatic prompt and SettingActivity's support entry need 1.
     */
    public final int getAdSwitch() {
        return adSwitch;
    }

    private int configureId;// 类型ID
    private int adSwitch;// 广告开关
    private int funRateTop;
    private int funRateTime;
    private int funRateAgain;
    private int funRateTimes;// 展示次数
    private JSONObject json;

    public final int getFunRateTop() {
        return funRateTop;
    }

    public final int getFunRateTime() {
        return funRateTime;
    }

    public final int getFunRateTimes() {
        return funRateTimes;
    }

    public final int getFunRateAgain() {
        return funRateAgain;
    }

    @Override
    public void parseJSON(JSONObject data) throws JSONException {
        // Null or empty input leaves every field at its previous value. So an object that was
        // never parsed returns 0 from every getter, including funRateTop, whose parsed default is
        // 2.
        if (data != null && data.length() > 0) {
            json = data;
            configureId = data.optInt("configure_id", 0);
            adSwitch = data.optInt("ad_switch", 0);
            funRateTime = data.optInt("fun_ratetime", 0);
            funRateAgain = data.optInt("fun_rateagain", 0);
            funRateTop = data.optInt("fun_ratetop", 2);
            funRateTimes = data.optInt("fun_ratetimes", 0);
            StatLog.debug("GpReview", "data:" + data);
        }
    }
}
