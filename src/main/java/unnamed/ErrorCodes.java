/*
 * Sorts integer result codes into a fixed recoverable set and a fixed fatal set; any other code
 * belongs to neither.
 */
package unnamed;

public class ErrorCodes {

    public static boolean isRecoverableCode(int code) {
        return code == 22003 || code == 22005 || code == 22007 || code == 22009;
    }

    public static boolean isFatalCode(int code) {
        return code == 22014 || code == 22016 || code == 22012;
    }
}
