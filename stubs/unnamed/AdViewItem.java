/*
 * Stand-in for the ad layer's ad view item that an AdViewHost creates; no member of it is called.
 */
package unnamed;

public interface AdViewItem {
}
