/*
 * Every getter returns a fixed literal, so the values never differ between devices, builds or
 * users; nothing is read at run time.
 */
package unnamed;

/**
 * Who the client is, as the config requests describe it in their "basic" block.
 */
public final class ClientInfo {
    private ClientInfo() {
    }

    public static String getProductId() {
        return "photo.editor.pro.selfie";
    }

    public static String getChannel() {
        return "google_play";
    }

    public static String getEntrance() {
        return "1";
    }

    public static String getUserType() {
        return "1";
    }
}
