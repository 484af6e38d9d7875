/*
 * Stand-in for the ad layer's strategy source: which ad sources a placement tries, in order.
 */
package unnamed;

import com.skrr.ness.data.AdPlatform;
import com.skrr.ness.data.AdRequest;

import java.util.List;

public interface AdStrategy {
    AdStrategyInfo getCachedStrategy(AdRequest request);

    void requestStrategy(int placementId, AdRequest request, StrategyListener listener);

    AdSource nextAd(AdStrategyInfo strategy);

    boolean containsPlatform(List<AdPlatform> platforms, AdPlatform platform);

    void cacheStrategy(AdRequest request, AdStrategyInfo strategy);
}
