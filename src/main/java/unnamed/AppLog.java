package unnamed;

/**
 * Forwards every static log, error and debug-flag call to a single shared DefaultLogDelegate.
 */
public class AppLog {
    private static LogDelegate delegate = new DefaultLogDelegate();

    public static void log(String msg) {
        delegate.log(msg);
    }

    public static void setDebug(boolean isDebug) {
        delegate.setDebug(isDebug);
    }

    public static void logError(String msg) {
        delegate.logError(msg);
    }


}
