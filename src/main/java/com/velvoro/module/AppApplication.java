package com.velvoro.module;

import android.app.Application;
import android.content.Context;

import unnamed.ActivityStack;

/**
 * The application: holds the instance that the app's static helpers use as their Context.
 */
public class AppApplication extends Application {
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStack.register(this);
    }
}
