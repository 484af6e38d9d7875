/*
 * Three calls that draw, clear and close out the on-screen focus indicator.
 */
package unnamed;

/**
 * Shows the focus state on screen: a ring at the point being focused.
 */
public interface FocusCallback {
    /**
     * Focusing at the point, in view pixels; (-1, -1) for the centre, which shows no ring.
     */
    void showFocus(int x, int y);

    void resetFocus();

    void onFocusFinished();
}
