/*
 * Stand-in for the AppLovin SDK's native ad service: every load reports no fill.
 */
package com.applovin.nativeAds;

import com.applovin.sdk.AppLovinAdService;

public class AppLovinNativeAdService {
    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        // Synchronous here; AppLovin answers asynchronously.
        listener.onNativeAdsFailedToLoad(AppLovinAdService.NO_FILL);
    }
}
