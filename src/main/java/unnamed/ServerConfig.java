/*
 * Static holder; the array is filled once, at class load, from the configured server address.
 */
package unnamed;

/**
 * Addresses of the server-time service that ServerTimeSync asks.
 */
public final class ServerConfig {
    public static final String[] timeServers = {ServerUrls.resolve("/time")};

    private ServerConfig() {
    }
}
