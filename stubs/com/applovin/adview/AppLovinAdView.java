/*
 * Stand-in for the AppLovin SDK's banner view: it never loads an ad, and each load reports no
 * fill to its load listener.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView {
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /** Nothing is shown, so the click listener is never called. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    /** Nothing is shown, so the display listener is never called. */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void loadNextAd() {
        if (loadListener != null) {
            // The listener is called at once, before loadNextAd returns, unlike AppLovin, which
            // answers after a network request.
            loadListener.failedToReceiveAd(AppLovinAdService.NO_FILL);
        }
    }
}
