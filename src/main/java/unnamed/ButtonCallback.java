/*
 * Single-method click handler that an AlertDialogBuilder button calls with its view.
 */
package unnamed;

/**
 * Click callback of an {@link AlertDialogBuilder} button. It receives the clicked button view and
 * returns kotlin.Unit (callers return null).
 */
public interface ButtonCallback {
    Object invoke(Object view);
}
