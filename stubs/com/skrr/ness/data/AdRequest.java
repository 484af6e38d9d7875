/*
 * Stand-in for the ad SDK's request for one placement: its placement id, its listener and the
 * platforms it allows or excludes.
 */
package com.skrr.ness.data;

import java.util.List;

public interface AdRequest {
    int getPlacementId();

    Listener getListener();

    List<AdPlatform> getAllowedPlatforms();

    List<AdPlatform> getExcludedPlatforms();

    interface Listener {
        void onNoAd();
    }
}
