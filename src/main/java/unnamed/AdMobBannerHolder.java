/*
 * Wraps an AdMob AdView as an admob_banner AdHolder: getAd returns the view, and release destroys
 * it unless it is null.
 */
package unnamed;

import com.google.android.gms.ads.AdView;
import com.skrr.ness.data.AdStyle;

public class AdMobBannerHolder extends AdHolder<AdView> {

    @Override
    public Object getAd() {
        return getBannerView();
    }

    public AdMobBannerHolder(AdView bannerView) {
        this.style = AdStyle.admob_banner;
        this.ad = bannerView;
    }

    public AdView getBannerView() {
        return ad;
    }

    @Override
    public void release() {
        AdView bannerView = getBannerView();
        if (bannerView == null) {
            return;
        }
        bannerView.destroy();
    }
}
