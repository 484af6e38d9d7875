/*
 * Stand-in for the AppLovin SDK's interstitial dialog: it never shows, so its listeners are never
 * called.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    /**
     * Discarded here; AppLovin keeps the listener for later events.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }
}
