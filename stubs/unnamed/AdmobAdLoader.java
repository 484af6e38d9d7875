/*
 * Stand-in for the ad layer's AdMob loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class AdmobAdLoader extends AdLoader {
    public AdmobAdLoader(AdSource source) {
    }
}
