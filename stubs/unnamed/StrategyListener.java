/*
 * Stand-in for the ad layer's listener of a strategy request.
 */
package unnamed;

import com.skrr.ness.data.AdRequest;
import com.skrr.ness.dispatch.AdError;

public interface StrategyListener {
    void handleResult(AdRequest request, AdStrategyInfo strategy);

    void onError(String message, AdError error);
}
