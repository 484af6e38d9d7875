package unnamed;

import com.bumptech.glide.load.Key;

import java.io.File;

public interface DiskCache {
    interface Factory {
        /**
         * Returns a disk cache.
         */
        DiskCache create();
    }

    interface CacheFileFilter {
        boolean accept(File path);
    }

    void loadFile(Key key, CacheFileFilter filter);

    /**
     * Returns the cached file for the given key.
     */
    File getFile(Key key);

    /**
     * Removes the corresponding key from the cache.
     */
    void remove(Key key);
}
