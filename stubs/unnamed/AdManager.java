/*
 * Stand-in for the app's ad manager: no ad is ever loaded or ready, so every caller takes its
 * no-ad branch; a show runs its action at once, a banner shows nothing, a reward is never granted
 * unless a test calls grantPendingReward().
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;

import com.skrr.ness.dispatch.AdError;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private static final Host host = new Host();

    private final Map<Integer, List<AdListener>> listeners = new ConcurrentHashMap<>();
    private volatile RewardCallback pendingReward;

    public static AdManager getInstance() {
        return instance;
    }

    public static Host getHost() {
        return host;
    }

    public void addListener(int placementId, AdListener listener) {
        List<AdListener> list = listeners.get(placementId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(placementId, list);
        }
        list.add(listener);
    }

    public void removeListener(int placementId, AdListener listener) {
        List<AdListener> list = listeners.get(placementId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** No ad is configured for any placement: the placement's listeners hear NO_STRATEGY. */
    public void loadAd(int placementId) {
        List<AdListener> list = listeners.get(placementId);
        if (list == null) {
            return;
        }
        for (AdListener listener : list) {
            listener.onAdFail(String.valueOf(placementId), AdError.NO_STRATEGY);
        }
    }

    public boolean isAdReady(int placementId, Activity activity) {
        return false;
    }

    /** Shows nothing and runs the action at once. */
    public void showAd(int placementId, ActionWithAd action) {
        if (action != null) {
            action.execute();
        }
    }

    /** Shows nothing: the container is left as it is. */
    public void showBanner(int placementId, ViewGroup container, int animRes) {
    }

    /**
     * Asks for a rewarded ad: none is shown, so the callback hears "not rewarded" and onDismiss().
     * The callback is kept as the pending one, which only a test's grantPendingReward() can reward.
     */
    public void requestAdWithCallback(int placementId, Activity activity, RewardCallback callback) {
        pendingReward = callback;
        if (callback != null) {
            callback.onRewarded(false);
            callback.onDismiss();
        }
    }

    /** For tests only (nothing in the app calls it): grants the pending reward, if any. */
    public void grantPendingReward() {
        RewardCallback callback = pendingReward;
        pendingReward = null;
        if (callback != null) {
            callback.onRewarded(true);
        }
    }

    public void report(int placementId) {
    }

    /** Nothing is loaded, so nothing is freed. */
    public void release() {
    }

    public JSONObject getCommonParams() {
        return new JSONObject();
    }

    public JSONObject getBaseParams() {
        return new JSONObject();
    }

    public boolean isPrivacyShown() {
        return true;
    }

    public void showPrivacyPolicy(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Stand-in for the ad manager's host of the current activity: it keeps nothing. */
    public static class Host {
        public void attach(Activity activity) {
        }
    }
}
