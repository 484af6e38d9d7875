/*
 * Stand-in for the ad layer's holder of an AppLovin interstitial ad (none ever loads, so it holds
 * none).
 */
package unnamed;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialHolder extends AdHolder<AppLovinAd> {
    public AppLovinInterstitialHolder(AppLovinInterstitialAdDialog dialog) {
    }

    @Override
    public Object getAd() {
        return ad;
    }

    @Override
    public void release() {
    }
}
