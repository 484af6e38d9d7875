package unnamed;

/**
 * A grid layout anchor, as GridLayoutState holds it; nothing reads it.
 */
public class Anchor {
}
