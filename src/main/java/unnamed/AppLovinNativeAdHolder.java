/*
 * Wraps an AppLovin native ad. trackImpression reports the impression and calls
 * onImpressionTracked only on postback success, and handleClick calls onBeforeClick before
 * launching the click target with the construction context.
 */
package unnamed;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.skrr.ness.data.AdStyle;

public class AppLovinNativeAdHolder extends AdHolder<AppLovinNativeAd> {

    private Context context;

    /**
     * Optional; while it is null, both callbacks are skipped.
     */
    public ClickListener clickListener;

    public interface ClickListener {
        void onImpressionTracked();

        void onBeforeClick();
    }

    @Override
    public Object getAd() {
        return getNativeAd();
    }

    /**
     * ad is not assigned here; it must be set before trackImpression or handleClick run.
     */
    public AppLovinNativeAdHolder(Context context) {
        this.style = AdStyle.applovin_native;
        this.context = context;
    }

    public AppLovinNativeAd getNativeAd() {
        return ad;
    }

    public void trackImpression() {
        getNativeAd().trackImpression(new AppLovinPostbackListener() {
            @Override
            public void onPostbackSuccess(String s) {
                if (clickListener != null) {
                    clickListener.onImpressionTracked();
                }
            }

            @Override
            public void onPostbackFailure(String s, int i) {

            }
        });
    }

    public void handleClick() {
        if (clickListener != null) {
            clickListener.onBeforeClick();
        }
        getNativeAd().launchClickTarget(context);
    }

    @Override
    public void release() {

    }
}
