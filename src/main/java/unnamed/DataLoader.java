/*
 * Declares only the nested Callback that loaders use to report either the loaded data or an error
 * code and message.
 */
package unnamed;

/**
 * Holds the callback through which the app's data loaders (ShopDataManager, DynamicStickerManager)
 * hand on what they load.
 */
public interface DataLoader {

    interface Callback<T> {
        /**
         * fromCache is true when the data comes from the local cache, false when from the server.
         */
        void onDataLoaded(T data, boolean fromCache);

        void onError(int code, String msg);
    }
}
