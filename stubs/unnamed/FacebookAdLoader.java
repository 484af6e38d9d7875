/*
 * Stand-in for the ad layer's Facebook Audience Network loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class FacebookAdLoader extends AdLoader {
    public FacebookAdLoader(AdSource source) {
    }
}
