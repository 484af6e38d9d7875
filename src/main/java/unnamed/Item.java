package unnamed;

/**
 * An entry of ItemRepository; nothing reads it yet.
 */
public class Item {
}
