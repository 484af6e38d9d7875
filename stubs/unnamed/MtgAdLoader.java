/*
 * Stand-in for the ad layer's Mintegral (Mtg) loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class MtgAdLoader extends AdLoader {
    public MtgAdLoader(AdSource source) {
    }
}
