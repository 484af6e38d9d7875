/*
 * Interface that supplies a label and a description text for an ad.
 */
package unnamed;

public interface AdInfoSource {
    String getLabel();

    String getDescription();
}
