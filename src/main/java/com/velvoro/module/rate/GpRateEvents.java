/*
 * Builds and sends analytics events for the rating prompt. newEvent gets the shared StatConfig and
 * initialises it with the application instance if none exists yet, then each log method names an
 * event and adds fields. logRateStar returns its event unsent, so the caller must add anything
 * else and call send itself.
 */
package com.velvoro.module.rate;

import android.support.annotation.IntRange;

import com.velvoro.module.AppApplication;

import unnamed.StatConfig;
import unnamed.StatEvent;

/**
 * 事件
 */
public class GpRateEvents {

    protected static StatEvent newEvent(String eventName) {
        StatConfig statCfg = StatConfig.getInstance();
        if (statCfg == null) {
            statCfg = StatConfig.init(AppApplication.getInstance());
        }
        return statCfg.createEvent(eventName);
    }

    // 联系选项
    public static void logRateContact() {
        newEvent("gp_rate_contact").send();
    }

    // gp 弹框的展现
    public static void logRateShow(String from) {
        newEvent("gp_rate_show").put("from", from).send();
    }

    // google play评论
    public static void logRateGp() {
        newEvent("gp_rate_gp").send();
    }

    // 用户评级
    public static StatEvent logRateStar(@IntRange(from = 1, to = 5) int star) {
        return newEvent("gp_rate_star")
                .put("star", star);
    }
}
