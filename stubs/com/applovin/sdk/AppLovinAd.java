/*
 * Stand-in for the AppLovin SDK's loaded ad; no instance is ever made, since no ad loads.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
