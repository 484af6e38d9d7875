/*
 * Stand-in for the ad layer's Unity Ads loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class UnityAdLoader extends AdLoader {
    public UnityAdLoader(AdSource source) {
    }
}
