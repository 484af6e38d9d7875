/*
 * Stand-in for the ad SDK's per-network loader: it loads nothing and reports a failure at once,
 * so the caller moves on to the next source.
 */
package com.skrr.ness.request.base;

import com.skrr.ness.data.AdRequest;

import unnamed.AdLoadCallback;

public abstract class AdLoader {
    public void load(AdRequest request, AdLoadCallback callback) {
        callback.onFailed(null);
    }
}
