/*
 * Keeps a static reference to itself, set in attachBaseContext, so code without a Context can
 * reach the application early. onCreate then starts each background part once per process, in the
 * order listed, before any activity is created.
 */
package com.velvoro.module;

import android.app.Application;
import android.content.Context;

import com.eric.wewo.report.CrashReportNotifier;
import com.velvoro.module.db.AppDatabase;

import unnamed.ActivityLifecycleTracker;
import unnamed.ActivityStack;
import unnamed.ActivityTimerCallbacks;
import unnamed.ConfigManager;
import unnamed.DynamicStickerManager;
import unnamed.ServerTimeSync;
import unnamed.StatConfig;

/**
 * The application: holds the instance that the app's static helpers use as their Context, and
 * starts the app's background parts once: activity stack, database, crash reporter, server time,
 * the rate prompt's config, the built-in AI stickers and the page timers.
 */
public class AppApplication extends Application {
    /**
     * Assigned in attachBaseContext and never cleared; null before that point.
     */
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate, so the instance already exists while onCreate and
        // content providers run.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStack.register(this);
        // The returned instance is not kept; only the call itself matters here.
        AppDatabase.getInstance();
        new CrashReportNotifier().register(this, null);
        ServerTimeSync.getInstance().init(this);
        ConfigManager.getInstance().requestConfig(891);
        DynamicStickerManager.initLocalDataAsync();
        // StatConfig.init(this) is evaluated here as a constructor argument. The tracker is an
        // empty anonymous subclass.
        registerActivityLifecycleCallbacks(new ActivityTimerCallbacks(StatConfig.init(this),
                new ActivityLifecycleTracker() {
                }));
    }
}
