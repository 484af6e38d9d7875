/*
 * Wraps a Facebook interstitial. show returns false when there is no ad or when showing throws,
 * and otherwise returns show's result; release does nothing.
 */
package unnamed;

import com.facebook.ads.InterstitialAd;
import com.skrr.ness.data.AdStyle;

public class FacebookInterstitialAd extends AdHolder<InterstitialAd> {

    @Override
    public Object getAd() {
        return getInterstitialAd();
    }

    public FacebookInterstitialAd(InterstitialAd interstitialAd) {
        this.ad = interstitialAd;
        this.style = AdStyle.fb_interstitial;
    }

    @Override
    public boolean show() {
        InterstitialAd interstitialAd = getInterstitialAd();
        if (interstitialAd == null) {
            return false;
        }
        boolean ok = false;

        // Any exception from show is swallowed and reported as false.
        try {
            ok = interstitialAd.show();
        } catch (Exception ignore) {
        }
        return ok;
    }

    @Override
    public void release() {

    }

    public InterstitialAd getInterstitialAd() {
        return ad;
    }
}
