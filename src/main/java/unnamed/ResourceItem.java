/*
 * Common view of an installed package for the local store: its id, its readability check and its
 * rank, which, being boxed, may be null.
 */
package unnamed;

/**
 * A downloaded package as the local store keeps it: its id (the package name, which is also the
 * catalogue's resource id), whether the file could be read, and its rank.
 */
public interface ResourceItem {

    String getId();

    boolean isValid();

    Integer getRank();
}
