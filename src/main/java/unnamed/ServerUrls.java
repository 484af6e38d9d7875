/*
 * Builds request addresses by joining the server setting with a path and query; BASE is read from
 * the application's string resources when the class first loads.
 */
package unnamed;

import com.velvoro.module.AppApplication;

import java.net.URI;

import photo.editor.pro.selfie.R;

/**
 * The server address setting: every address the app sends a request to is built from the string
 * resource server_url.
 */
public final class ServerUrls {
    /**
     * Needs the application instance to exist at class load, and must stay declared before urls,
     * whose initialiser already calls resolve.
     */
    private static final String BASE = AppApplication.getInstance().getString(R.string.server_url);

    /**
     * Config request addresses; the first is the one asked, ConfigRequester's retries use their
     * own written paths through resolve.
     */
    public static final String[] urls = {resolve("/ad/management/get_configures_list/v3")};

    private ServerUrls() {
    }

    /**
     * Keeps the path and query of url and puts the setting's address in place of its scheme and
     * host, e.g. "https://config.service.example/a/b" becomes "http://127.0.0.1:8990/a/b".
     */
    public static String resolve(String url) {
        // URI.create throws IllegalArgumentException on malformed input; any fragment is dropped,
        // and a bare path such as "/time" works as well.
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        return BASE + uri.getRawPath() + (query == null ? "" : "?" + query);
    }
}
