/*
 * Stand-in for the ad layer's default strategy: it has no strategy for any placement, so a
 * request for one answers NO_STRATEGY.
 */
package unnamed;

import com.skrr.ness.data.AdPlatform;
import com.skrr.ness.data.AdRequest;
import com.skrr.ness.dispatch.AdError;

import java.util.List;

public class DefaultAdStrategy implements AdStrategy {
    @Override
    public AdStrategyInfo getCachedStrategy(AdRequest request) {
        return null;
    }

    @Override
    public void requestStrategy(int placementId, AdRequest request, StrategyListener listener) {
        listener.onError("no strategy for placement " + placementId, AdError.NO_STRATEGY);
    }

    @Override
    public AdSource nextAd(AdStrategyInfo strategy) {
        return null;
    }

    @Override
    public boolean containsPlatform(List<AdPlatform> platforms, AdPlatform platform) {
        return platforms != null && platforms.contains(platform);
    }

    /** Nothing is cached: no strategy is ever received. */
    @Override
    public void cacheStrategy(AdRequest request, AdStrategyInfo strategy) {
    }
}
