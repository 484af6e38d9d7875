/*
 * Stand-in for the ad SDK's ad network of an ad source (the type AdSource.getPlatform() answers).
 */
package com.skrr.ness.data;

public interface AdPlatform {
    boolean isFbAd();

    boolean isAdmobAd();

    boolean isMopubAd();

    boolean isMtg();

    boolean isApplovin();

    boolean isVungle();

    boolean isUnityAd();

    boolean isUPLTVRewardsVedio();

    boolean isAwkAd();
}
