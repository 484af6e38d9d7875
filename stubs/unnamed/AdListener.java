/*
 * Stand-in for the ad layer's listener of one placement: it hears when a load for the placement
 * fails.
 */
package unnamed;

import com.skrr.ness.dispatch.AdError;

public interface AdListener {
    void onAdFail(String placementId, AdError error);
}
