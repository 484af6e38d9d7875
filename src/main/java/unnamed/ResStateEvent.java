/*
 * Immutable event holding the code of the editor that opened; the code is set once in the
 * constructor.
 */
package unnamed;

/**
 * EventBus event: an editor opened (0 photo editor, 1 collage, 2 template), so the other editors
 * and store pages close.
 */
public class ResStateEvent {
    public final int state;

    public ResStateEvent(int state) {
        this.state = state;
    }
}
