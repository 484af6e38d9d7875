/*
 * Stand-in for the AppLovin SDK's ad sizes (banner and interstitial).
 */
package com.applovin.sdk;

public final class AppLovinAdSize {
    /**
     * No width or height, unlike AppLovin's sizes.
     */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
