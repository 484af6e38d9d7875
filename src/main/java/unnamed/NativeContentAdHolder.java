/*
 * Wraps an AdMob native content ad as an AdHolder tagged with the admob_native style; getAd and
 * getNativeAd return the same ad, and release destroys it when it is not null.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.skrr.ness.data.AdStyle;

public class NativeContentAdHolder extends AdHolder<NativeContentAd> {

    public NativeContentAdHolder(NativeContentAd nativeAd) {
        style = AdStyle.admob_native;
        this.ad = nativeAd;
    }

    public NativeContentAd getNativeAd() {
        return ad;
    }

    @Override
    public void release() {
        NativeContentAd ad = getNativeAd();
        if (ad == null) {
            return;
        }
        ad.destroy();
    }

    @Override
    public Object getAd() {
        return getNativeAd();
    }
}
