/*
 * Stand-in for the ad layer's config of one network's ad unit.
 */
package unnamed;

public interface AdConfig {
    String getZoneId();
}
