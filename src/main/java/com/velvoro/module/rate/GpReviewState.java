/*
 * Keeps the user's rating outcome in a PrefStore. A singleton reads the success flag, refusal
 * count and last refusal time once, in its constructor. Each mutator then updates the in-memory
 * field and writes it back, so the getters never read storage again.
 */
package com.velvoro.module.rate;

import com.velvoro.module.AppApplication;
import com.ully.android.PrefStore;
import com.ully.android.PrefsFactory;

/**
 * Google Play 评价数据
 */
public class GpReviewState {

    private static final String KEY_REVIEW_SUCCEED = "key_gp_reviews_suc"; // 评论成功
    private static final String KEY_REFUSED_COUNT = "key_gp_refused_times"; // 拒绝评论次数
    private static final String KEY_LAST_REFUSED = "key_gp_refused_last"; // 上次拒绝评论时间

    private boolean reviewSucceeded = false; // 是否评价成功
    private int refusedCount; // 用户拒绝评价次数
    private long lastRefusedTime; // 用户拒绝评价时间
    private PrefStore prefs;

    private GpReviewState() {
        prefs = PrefsFactory.get(AppApplication.getInstance());
        loadState();
    }

    /**
     * The holder class loads on the first call, so the store is opened then. JVM class
     * initialisation guarantees a single instance even when several threads make that first call
     * at once.
     */
    public static GpReviewState getInstance() {
        return GpReviewState.InstanceHolder.instance;
    }

    private void loadState() {
        reviewSucceeded = prefs.getBoolean(KEY_REVIEW_SUCCEED, false);
        refusedCount = prefs.getInt(KEY_REFUSED_COUNT, 0);
        lastRefusedTime = prefs.getLong(KEY_LAST_REFUSED, 0L);
    }

    public boolean isReviewSucceeded() {
        return reviewSucceeded;
    }

    public void markReviewSucceeded() {
        reviewSucceeded = true;
        prefs.putBoolean(KEY_REVIEW_SUCCEED, true);
    }

    public int getRefusedCount() {
        return refusedCount;
    }

    /**
     * Each call adds one and stamps the current wall-clock time in milliseconds. Both values are
     * written so that a restart reloads them.
     */
    public void recordRefusal() {
        refusedCount++;
        lastRefusedTime = System.currentTimeMillis();

        prefs.putInt(KEY_REFUSED_COUNT, refusedCount);
        prefs.putLong(KEY_LAST_REFUSED, lastRefusedTime);
    }

    public long getLastRefusedTime() {
        return lastRefusedTime;
    }


    private static class InstanceHolder {
        private static final GpReviewState instance = new GpReviewState();
    }
}
