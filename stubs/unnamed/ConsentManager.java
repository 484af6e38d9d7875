/*
 * Stand-in for the ad layer's consent manager: no consent is ever asked, so none is given.
 */
package unnamed;

public final class ConsentManager {
    private ConsentManager() {
    }

    public static boolean isConsentGiven() {
        return false;
    }
}
