/*
 * Stand-in for the ad layer's strategy of one placement (its ordered ad sources).
 */
package unnamed;

public interface AdStrategyInfo {
    boolean isDisabled();

    boolean isEmpty();
}
