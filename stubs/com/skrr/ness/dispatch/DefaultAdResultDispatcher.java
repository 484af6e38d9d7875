/*
 * Stand-in for the ad SDK's result dispatcher: no ad ever loads, and a failure is handed on to
 * no one.
 */
package com.skrr.ness.dispatch;

import com.skrr.ness.data.AdRequest;

import unnamed.AdResultDispatcher;
import unnamed.AdSource;

public class DefaultAdResultDispatcher implements AdResultDispatcher {
    @Override
    public void onAdLoaded(AdRequest request, AdSource source) {
    }

    @Override
    public void onAdFailed(AdRequest request, AdError error, AdSource source) {
    }
}
