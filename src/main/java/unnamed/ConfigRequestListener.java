/*
 * Both callbacks carry the requested ids so the listener can match an answer to its request.
 */
package unnamed;

/**
 * Hears the answer ConfigRequester gets for a set of config ids.
 */
public interface ConfigRequestListener {
    void onRequestSuccess(String json, int[] ids, boolean fromCache);

    void onRequestFailed(String errClass, int[] ids, boolean fromCache, String code);
}
