/*
 * Stand-in for the ad layer's action shown behind an ad: with no ad, AdManager.showAd runs the
 * action at once.
 */
package unnamed;

public class ActionWithAd {
    private final AdAction action;

    public ActionWithAd(AdAction action, int placementId) {
        this.action = action;
    }

    void execute() {
        if (action != null) {
            action.execute();
        }
    }

    public interface AdAction {
        void execute();
    }
}
