/*
 * Stand-in for the ad layer's MoPub loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class MopubAdLoader extends AdLoader {
    public MopubAdLoader(AdSource source) {
    }
}
