/*
 * Stand-in for the ad layer's callback of one loader's load.
 */
package unnamed;

import com.skrr.ness.dispatch.AdError;

public interface AdLoadCallback {
    void onLoaded();

    void onFailed(AdError error);
}
