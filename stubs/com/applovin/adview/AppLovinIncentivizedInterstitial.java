/*
 * Stand-in for the AppLovin SDK's rewarded video: a preload always reports no fill.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void setUserIdentifier(String userId) {
    }

    public void preload(AppLovinAdLoadListener listener) {
        // Answered synchronously here; AppLovin answers after its network request.
        listener.failedToReceiveAd(AppLovinAdService.NO_FILL);
    }
}
