/*
 * Stand-in for Firebase Performance's OkHttp wrapper: it measures nothing and hands the call
 * straight to OkHttp.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    /**
     * Only enqueue here; Firebase's also wraps execute.
     */
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
