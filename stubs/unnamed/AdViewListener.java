/*
 * Stand-in for the ad layer's listener of an AdViewHost; no member of it is called.
 */
package unnamed;

public interface AdViewListener {
}
