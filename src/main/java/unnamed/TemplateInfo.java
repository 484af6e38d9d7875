/*
 * Opens a PluginContext from a package path once, in the constructor, and forwards validity, photo
 * count and id to that single instance.
 */
package unnamed;

/**
 * What the template bar needs of a downloaded template package: whether it opens, its photo count
 * and its id.
 */
public class TemplateInfo {

    private final PluginContext plugin;

    /**
     * path: the package file.
     */
    public TemplateInfo(String path) {
        plugin = new PluginContext(path);
    }

    public boolean isValid() {
        return plugin.isValid();
    }

    /**
     * The number of photos the template holds.
     */
    public int getPictureCount() {
        return plugin.getPictureCount();
    }

    public String getTemplateId() {
        return plugin.getId();
    }
}
