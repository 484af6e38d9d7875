/*
 * Stand-in for Facebook Audience Network's interstitial: it never holds an ad, so show() shows
 * nothing and answers false.
 */
package com.facebook.ads;

public class InterstitialAd {
    /**
     * Always false here; Facebook's shows a loaded ad and answers true.
     */
    public boolean show() {
        return false;
    }
}
