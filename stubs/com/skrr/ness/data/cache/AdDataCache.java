/*
 * Stand-in for the ad SDK's data cache: it caches nothing.
 */
package com.skrr.ness.data.cache;

import android.content.Context;

public final class AdDataCache {
    private AdDataCache() {
    }

    public static void init(Context context) {
    }
}
