/*
 * Stand-in for the ad layer's holder of an AppLovin banner view.
 */
package unnamed;

import com.applovin.adview.AppLovinAdView;

public class AppLovinBannerHolder extends AdHolder<AppLovinAdView> {
    public AppLovinBannerHolder(AppLovinAdView adView) {
        this.ad = adView;
    }

    @Override
    public Object getAd() {
        return ad;
    }

    @Override
    public void release() {
    }
}
