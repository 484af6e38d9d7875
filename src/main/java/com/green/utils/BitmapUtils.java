/*
 * Loads images in two passes. A bounds-only decode gives the source size, sampleSize turns that
 * into a power-of-two inSampleSize against the screen's long side or a collage cell, and a second
 * decode reads the pixels. Images behind a Uri are opened twice through the ContentResolver by
 * decodeStream, which returns null on any failure. rotate, computeFitRect and createTemplateBitmap
 * then turn, place or combine decoded bitmaps.
 */
package com.green.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding (sampled down to what the screen can show), rotation/mirroring, fit-center
 * placement and the cover bitmap of a template.
 */
public class BitmapUtils {

    /** Decodes a captured JPEG, sampled down while its long side stays at least the screen's. */
    public static Bitmap decodeByteArray(Context context, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight, with no pixel memory allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, screenLongSide(context));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decodes the image at uri; null if it cannot be read. fitScreen samples it down while its
     * long side stays at least the screen's; mutable gives a bitmap that can be drawn on.
     */
    public static Bitmap decodeUri(Context context, Uri uri, boolean fitScreen, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (fitScreen) {
            options.inJustDecodeBounds = true;
            // Content streams cannot be rewound, so the bounds pass and the pixel pass each open
            // their own stream.
            decodeStream(context, uri, options);
            options.inSampleSize = sampleSize(options, screenLongSide(context));
            options.inJustDecodeBounds = false;
        }
        options.inMutable = mutable;
        return decodeStream(context, uri, options);
    }

    /**
     * Decodes one photo of a collage of photoCount photos: each is sampled down to about the size
     * of its cell (screen long side / sqrt(photoCount)), then turned upright by degree.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int degree, int photoCount) {
        // A 1920 px long side with 4 photos gives 1920 / 2 = 960; a count of 0 or less is treated
        // as 1.
        int cellSide = (int) (screenLongSide(context) / Math.sqrt(Math.max(photoCount, 1)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        // A 4000 px photo against 960: 2000 and 1000 are both at least 960, and 500 is not, so the
        // sample is 4 and the long side decodes at 1000.
        options.inSampleSize = sampleSize(options, cellSide);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeStream(context, uri, options);
        if (bitmap != null && degree != 0) {
            // recycle is true, so the decoded bitmap is freed once the turned copy exists.
            bitmap = rotate(bitmap, degree, false, true);
        }
        return bitmap;
    }

    /**
     * Rotates by degree (clockwise), then mirrors left-right if asked. recycle frees the source
     * when a new bitmap was made. A null source gives null.
     */
    public static Bitmap rotate(Bitmap source, int degree, boolean mirror, boolean recycle) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if (mirror) {
            // Applied after the rotation, so the mirror runs along the final, upright picture.
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back source itself, for example at degree 0 without mirror, and
        // that bitmap must not be freed.
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }

    /** Sets out to the largest rect with the bitmap's aspect ratio centred in bounds. */
    public static void computeFitRect(Bitmap bitmap, RectF bounds, RectF out) {
        // A 200x100 bitmap in 400x400 bounds: scale is min(2, 4) = 2, giving a 400x200 rect from y
        // = 100 to y = 300.
        float scale = Math.min(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        out.set(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                bounds.centerX() + width / 2, bounds.centerY() + height / 2);
    }

    /**
     * The cover of a template: its background image, then its foreground image, each stretched
     * to width x height. A null or unreadable path is skipped.
     */
    public static Bitmap createTemplateBitmap(String foregroundPath, String backgroundPath, int width, int height) {
        // A new ARGB_8888 bitmap starts fully transparent, and stays so where neither image draws.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawImageFile(canvas, backgroundPath, width, height);
        drawImageFile(canvas, foregroundPath, width, height);
        return result;
    }

    private static void drawImageFile(Canvas canvas, String path, int width, int height) {
        if (path == null) {
            return;
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image != null) {
            // A null source rect draws the whole image, stretched to fill without keeping its
            // aspect ratio; the filter flag smooths the scaling.
            canvas.drawBitmap(image, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            // Freed right away, because its pixels are already copied into the canvas's bitmap.
            image.recycle();
        }
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, for example for some content providers; that also
            // gives null.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The largest power of two that keeps the decoded long side at least targetSide. */
    private static int sampleSize(BitmapFactory.Options bounds, int targetSide) {
        // After a failed bounds decode both sizes are -1, so the loop never runs and the sample
        // stays 1.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // The targetSide > 0 test keeps a zero target from doubling the sample without end.
        while (targetSide > 0 && longSide / (sample * 2) >= targetSide) {
            sample *= 2;
        }
        return sample;
    }

    private static int screenLongSide(Context context) {
        // The longer side whichever way the screen is held, so sampling is the same in portrait
        // and landscape.
        return Math.max(DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context));
    }
}
