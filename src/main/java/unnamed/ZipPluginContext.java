/*
 * Opens a package file once, in the constructor. open builds a private AssetManager for the path,
 * readPackageName finds the package name in its binary manifest, and only after that is a
 * Resources over those assets created. Every later getter looks resources up by name in that
 * package through ResourceUtils, so packageName and resources together decide whether anything can
 * be read.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.velvoro.module.edit.utils.ResourceUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded package file: a compiled resource package (resources.arsc, res/ and a manifest,
 * built by aapt) opened through its own AssetManager. Its package name is read from the manifest
 * and its data by name from its resources: string {@code title}, integer {@code rank}, drawable
 * {@code icon}, and string-arrays that list drawable names. A missing or unreadable file leaves
 * the package invalid with null resources.
 */
public class ZipPluginContext implements ResourceItem {

    private final String path;
    private String packageName;
    private Resources resources;

    public ZipPluginContext(String path) {
        this.path = path;
        open();
    }

    private void open() {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try {
            // The no-argument constructor and addAssetPath are called through reflection;
            // addAssetPath returns a cookie for the added package, and 0 means the file could not
            // be added.
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            int cookie = (Integer) addAssetPath.invoke(assets, path);
            if (cookie == 0) {
                return;
            }
            packageName = readPackageName(assets, cookie);
            // Without a package name nothing can be looked up by name, so resources stays null and
            // the package is invalid.
            if (packageName != null) {
                Resources system = Resources.getSystem();
                resources = new Resources(assets, system.getDisplayMetrics(), system.getConfiguration());
            }
        } catch (Exception e) {
            packageName = null;
            resources = null;
        }
    }

    /**
     * Reads the compiled manifest event by event and stops at the first manifest start tag,
     * returning its package attribute; a manifest without that tag gives null. The parser is
     * closed on every path.
     */
    private static String readPackageName(AssetManager assets, int cookie) throws Exception {
        XmlResourceParser parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG && "manifest".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "package");
                }
            }
            return null;
        } finally {
            parser.close();
        }
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The resource id of a package is its package name.
     */
    @Override
    public String getId() {
        return packageName;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Readable, with a title and an icon.
     */
    @Override
    public boolean isValid() {
        // resources is checked first, so the title and icon lookups run only on an opened package.
        return resources != null && getTitle() != null && getIconRes() != 0;
    }

    @Override
    public Integer getRank() {
        return ResourceUtils.getIntegerResource(resources, "rank", packageName);
    }

    public String getTitle() {
        return ResourceUtils.getStringResource(resources, "title", packageName);
    }

    public int getIconRes() {
        return getDrawableId("icon");
    }

    protected int getDrawableId(String name) {
        return ResourceUtils.getResourceId(resources, name, "drawable", packageName);
    }

    protected String[] getStringArray(String name) {
        String[] values = ResourceUtils.getStringArrayResource(resources, name, packageName);
        // A missing array becomes empty, so listDrawables needs no null check.
        return values == null ? new String[0] : values;
    }

    /**
     * The drawables named by the string-array; names that match no drawable are left out.
     */
    protected List<Integer> listDrawables(String arrayName) {
        List<Integer> ids = new ArrayList<>();
        for (String name : getStringArray(arrayName)) {
            int id = getDrawableId(name);
            // An id of 0 is not a resource, so it is dropped; the remaining ids keep the array's
            // order.
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }
}
