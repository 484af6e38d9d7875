/*
 * Runs resource decodes on a pool of two daemon threads and posts the results to the main thread.
 * loadBitmap hands a full-size bitmap, or a failure, to a callback. loadPluginImage samples the
 * image down and sets it straight into an ImageView, using PENDING to drop stale results when the
 * view has been given a newer request. PENDING is touched only on the main thread, written in
 * loadPluginImage and read and cleared in the posted runnable, so it needs no lock. Its weak keys
 * let views that are gone drop out of the map.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Decodes drawables of a package's Resources off the main thread and hands the result back on the
 * main thread.
 */
public final class BitmapLoader {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onLoadFailed();
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads do not keep the process alive once the app is gone.
            Thread thread = new Thread(r, "BitmapLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest request of each view; a recycled view drops results of its older requests. */
    private static final Map<ImageView, Object> PENDING = new WeakHashMap<>();

    private BitmapLoader() {
    }

    /**
     * Decodes the drawable at full size. The callback runs on the main thread.
     */
    public static void loadBitmap(final BitmapCallback callback, final Resources res, final int resId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(res, resId, 0, 0);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onBitmapLoaded(bitmap);
                        } else {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the drawable scaled down to about width x height and shows it in the view, unless
     * the view was given another image request meanwhile. A failed decode leaves the view as it
     * is. Call on the main thread.
     */
    public static void loadPluginImage(final ImageView view, final Resources res, final int resId,
                                       final int width, final int height) {
        // A new Object per call serves as a token; the identity check in the posted runnable tells
        // whether this call is still the view's latest request.
        final Object request = new Object();
        PENDING.put(view, request);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(res, resId, width, height);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row recycled from image A to image B stores B's token, so
                        // when A's decode arrives its token differs and its bitmap is discarded.
                        if (PENDING.get(view) != request) {
                            return;
                        }
                        // Removing the entry after a match keeps finished requests out of the map.
                        PENDING.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the resource is missing or cannot be decoded. A width or height of 0
     * decodes at full size.
     */
    private static Bitmap decode(Resources res, int resId, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, resId, options);
                int sampleSize = 1;
                // Doubles the sample size while the halved image still covers the target. Example:
                // 4000x3000 for 500x500 goes 1 to 2 to 4, then stops because 3000/8 = 375 is under
                // 500, so the image decodes at 1000x750.
                while (options.outWidth / (sampleSize * 2) >= width
                        && options.outHeight / (sampleSize * 2) >= height) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
            }
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Resources.NotFoundException | OutOfMemoryError e) {
            return null;
        }
    }
}
