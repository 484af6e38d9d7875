/*
 * Stand-in for the ad layer's Awk loader: like every loader here it loads nothing and
 * reports a failure.
 */
package unnamed;

import com.skrr.ness.request.base.AdLoader;

public class AwkAdLoader extends AdLoader {
    public AwkAdLoader(AdSource source) {
    }
}
