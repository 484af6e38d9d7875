package unnamed;

/**
 * Contract for items that expose a name through getName.
 */
public interface NamedItem {
    String getName();
}
