/*
 * Shares three static runners. runAsync hands tasks to a pool of three threads, so up to three run
 * at once. runSerial uses a single thread, so tasks run one at a time in the order they were
 * submitted. runOnMainThread posts to the main looper.
 */
package com.green.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Executor threadPool = Executors.newFixedThreadPool(3);
    /**
     * A pool of one thread runs tasks in submission order, so a task can rely on earlier ones
     * having finished.
     */
    private static Executor serialExecutor = Executors.newFixedThreadPool(1);

    public static void runAsync(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static void runSerial(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
