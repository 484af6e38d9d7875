/*
 * Stand-in for the ad layer's callback of a rewarded-ad request.
 */
package unnamed;

public interface RewardCallback {
    void onRewarded(boolean completed);

    void onDismiss();
}
