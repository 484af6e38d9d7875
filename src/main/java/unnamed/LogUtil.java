/*
 * Logging helper with codec-decoded tag, label and name strings; logDebug returns at once when
 * StatLog is disabled.
 */
package unnamed;

public class LogUtil {
    public static final String tag = com.skrr.ness.StringCodec.decode("");
    private static final String label = com.skrr.ness.StringCodec.decode("");
    private static String name = com.skrr.ness.StringCodec.decode("");

    public static void logDebug(String msg) {
        if (!com.ully.android.StatLog.isEnabled()) {
            return;
        }
    }
}
