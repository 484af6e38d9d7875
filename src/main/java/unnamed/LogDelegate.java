/*
 * Three calls: plain messages, a debug switch and error messages.
 */
package unnamed;

/**
 * Where AppLog writes.
 */
public interface LogDelegate {
    void log(String msg);

    void setDebug(boolean debug);

    void logError(String msg);
}
