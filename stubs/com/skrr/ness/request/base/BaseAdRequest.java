/*
 * Stand-in for the ad SDK's base of a network request: it holds the config, callback, host and
 * result that a network's request uses; the notify steps tell no one, since no ad ever loads.
 */
package com.skrr.ness.request.base;

import android.content.Context;

import unnamed.AdConfig;
import unnamed.AdHolder;
import unnamed.AdSizeHolder;

public abstract class BaseAdRequest {
    protected AdConfig config;
    protected Callback callback;
    protected AdHost adHost;
    protected AdHolder<?> result;

    protected abstract boolean checkConsent();

    protected abstract void loadBanner();

    protected abstract void loadNative();

    protected abstract void loadInterstitial();

    protected abstract void loadRewarded();

    protected void notifyLoaded() {
    }

    protected void notifyError(String message) {
    }

    protected void notifyClicked() {
    }

    protected void notifyDisplayed() {
    }

    protected void notifyHidden() {
    }

    protected String errorMessage(int errorCode) {
        return "error " + errorCode;
    }

    public interface Callback {
        void onStart(Object ad);
    }

    public interface AdHost {
        AdSizeHolder getAdSizeHolder();

        Context getContext();
    }
}
