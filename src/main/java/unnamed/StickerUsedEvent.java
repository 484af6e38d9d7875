/*
 * Immutable event carrying the package name of the sticker the camera applied or cleared.
 */
package unnamed;

/**
 * EventBus event: the camera put on (or cleared) the dynamic sticker of this package.
 */
public class StickerUsedEvent {
    public final String packageName;

    public StickerUsedEvent(String packageName) {
        this.packageName = packageName;
    }
}
