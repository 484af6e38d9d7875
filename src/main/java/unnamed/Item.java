package unnamed;

/**
 * An entry of ItemRepository; nothing reads it.
 */
public class Item {
}
