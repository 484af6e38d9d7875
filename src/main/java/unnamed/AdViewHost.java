/*
 * Interface for a host that takes a listener, refreshes, and creates an ad view item of a given
 * width and height.
 */
package unnamed;

public interface AdViewHost {
    void setListener(AdViewListener listener);
    void refresh();
    AdViewItem createView(int width, int height);
}
