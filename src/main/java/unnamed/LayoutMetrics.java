/*
 * Extends ResourceItem with layout size, scale factors, placement index and offset, an icon
 * resource and foreground and background values.
 */
package unnamed;

public interface LayoutMetrics extends ResourceItem {

    int getWidth();

    int getHeight();

    Double[] getScaleFactors();

    int getPictureCount();

    int getIndex();

    int getOffset();

    int getIconRes();

    String getForeground();

    String getBackground();
}
