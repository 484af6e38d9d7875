package unnamed;

public interface LayoutMetrics extends ResourceItem {

    int getWidth();

    int getHeight();

    Double[] getScaleFactors();

    int getCount();

    int getIndex();

    int getOffset();
}
