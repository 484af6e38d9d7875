package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.skrr.ness.data.AdStyle;

public class NativeContentAdHolder extends AdHolder<NativeContentAd> {

    public NativeContentAdHolder(NativeContentAd nativeAd) {
        style = AdStyle.admob_native;
        this.nativeAd = nativeAd;
    }

    public NativeContentAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void destroy() {
        NativeContentAd ad = getNativeAd();
        if (ad == null) {
            return;
        }
        ad.destroy();
    }

    @Override
    public Object getItem() {
        return getNativeAd();
    }
}
