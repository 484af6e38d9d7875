/*
 * Stand-in for the ad layer's holder of an AppLovin rewarded video and the listeners its show
 * would call (it never shows, so they are never called).
 */
package unnamed;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinRewardedHolder extends AdHolder<AppLovinIncentivizedInterstitial> {
    public AppLovinAdClickListener clickListener;
    public AppLovinAdDisplayListener displayListener;
    public AppLovinAdVideoPlaybackListener videoListener;

    public AppLovinRewardedHolder(Context context, AppLovinIncentivizedInterstitial interstitial) {
        this.ad = interstitial;
    }

    @Override
    public Object getAd() {
        return ad;
    }

    @Override
    public void release() {
    }
}
