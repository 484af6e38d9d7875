package unnamed;

public interface AdViewHost {
    void setListener(AdViewListener val);
    void refresh();
    AdViewItem createView(int width, int height);
}
