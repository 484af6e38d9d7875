/*
 * Stand-in for the ad layer's no-op AdListener that callers extend.
 */
package unnamed;

import com.skrr.ness.dispatch.AdError;

public class AdListenerAdapter implements AdListener {
    @Override
    public void onAdFail(String placementId, AdError error) {
    }
}
