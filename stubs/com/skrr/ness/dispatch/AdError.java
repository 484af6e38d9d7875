/*
 * Stand-in for the ad SDK's ad error: why a placement got no ad.
 */
package com.skrr.ness.dispatch;

public enum AdError {
    DISABLED,
    NO_STRATEGY
}
