/*
 * Stand-in for the ad layer's callback of a shown ad; no member of it is called.
 */
package unnamed;

public interface AdShowCallback {
}
