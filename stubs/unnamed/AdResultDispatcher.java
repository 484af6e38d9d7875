/*
 * Stand-in for the ad layer's dispatcher of a placement's load result.
 */
package unnamed;

import com.skrr.ness.data.AdRequest;
import com.skrr.ness.dispatch.AdError;

public interface AdResultDispatcher {
    void onAdLoaded(AdRequest request, AdSource source);

    void onAdFailed(AdRequest request, AdError error, AdSource source);
}
