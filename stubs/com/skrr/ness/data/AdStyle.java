/*
 * Stand-in for the ad SDK's ad styles that the app's ad holders name.
 */
package com.skrr.ness.data;

public enum AdStyle {
    admob_banner,
    admob_native,
    applovin_native,
    fb_interstitial
}
