/*
 * Stand-in for the ad layer's ad source: one network's ad unit in a placement's strategy.
 */
package unnamed;

import com.skrr.ness.data.AdPlatform;

public interface AdSource {
    AdPlatform getPlatform();

    String getName();

    String getAdId();
}
