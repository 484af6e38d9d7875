/*
 * Stand-in for the ad layer's AppLovin loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class ApplovinAdLoader extends AdLoader {
    public ApplovinAdLoader(AdSource source) {
    }
}
