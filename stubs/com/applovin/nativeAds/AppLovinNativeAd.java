/*
 * Stand-in for the AppLovin SDK's native ad; no instance is ever made, since no ad loads.
 */
package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.sdk.AppLovinPostbackListener;

public interface AppLovinNativeAd {
    void trackImpression(AppLovinPostbackListener listener);

    void launchClickTarget(Context context);
}
