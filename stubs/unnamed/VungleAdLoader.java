/*
 * Stand-in for the ad layer's Vungle loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class VungleAdLoader extends AdLoader {
    public VungleAdLoader(AdSource source) {
    }
}
