/*
 * Stand-in for the AppLovin SDK's ad service: every load reports no fill.
 */
package com.applovin.sdk;

public class AppLovinAdService {
    /** AppLovin's "no fill" error code. */
    public static final int NO_FILL = 204;

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // Synchronous here, unlike AppLovin's network-backed load.
        listener.failedToReceiveAd(NO_FILL);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        listener.failedToReceiveAd(NO_FILL);
    }
}
