/*
 * Immutable event that carries only the finished package's name for subscribers to match.
 */
package unnamed;

/**
 * EventBus event: the package with this name finished downloading.
 */
public class PackageEvent {
    private final String packageName;

    public PackageEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
