/*
 * Reads a template package's integers, cell string-array and drawables from the inherited package
 * resources and exposes them through LayoutMetrics. isValid rejects a package unless every cell
 * parses and the photo count matches the cells. The foreground and background images are copied
 * out of the package into the app cache as PNG files so they can be passed on as paths; a copy is
 * reused while it is not older than the package file.
 */
package unnamed;

import android.content.res.Resources;

import com.velvoro.module.AppApplication;
import com.velvoro.module.edit.utils.ResourceUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A downloaded template package. Integers {@code count} (photos, one cell each), {@code width}
 * and {@code height} (the template's size in pixels, which is also its ratio), {@code index} and
 * {@code offset}; string-array {@code cells} with one "left,top,right,bottom" item per cell, as
 * fractions of the template's size; drawables {@code foreground} (drawn over the photos) and
 * {@code background}; string-array {@code previews} (drawable names, the first is the preview).
 */
public class PluginContext extends ZipPluginContext implements LayoutMetrics {

    public PluginContext(String path) {
        super(path);
    }

    @Override
    public boolean isValid() {
        // Needs exactly four numbers per photo: count 3 needs 3 cells and so 12 factors; any cell
        // that fails to parse empties getScaleFactors and fails this check.
        return super.isValid() && getPictureCount() > 0 && getWidth() > 0 && getHeight() > 0
                && getScaleFactors().length == getPictureCount() * 4 && !getDrawableIds().isEmpty();
    }

    public List<Integer> getDrawableIds() {
        return listDrawables("previews");
    }

    @Override
    public int getPictureCount() {
        return getInteger("count");
    }

    @Override
    public int getWidth() {
        return getInteger("width");
    }

    @Override
    public int getHeight() {
        return getInteger("height");
    }

    /**
     * Position among the templates of the same photo count.
     */
    @Override
    public int getIndex() {
        return getInteger("index");
    }

    /**
     * Inset of each cell's photo from its cell edge, in template pixels.
     */
    @Override
    public int getOffset() {
        return getInteger("offset");
    }

    /**
     * Four values per cell, left, top, right, bottom, each a fraction of the template's width or
     * height; empty when any cell is not four numbers.
     */
    @Override
    public Double[] getScaleFactors() {
        String[] cells = getStringArray("cells");
        // Sized before parsing; when all cells parse every slot is filled, since each failure
        // returns early.
        Double[] factors = new Double[cells.length * 4];
        for (int i = 0; i < cells.length; i++) {
            String[] parts = cells[i].split(",");
            if (parts.length != 4) {
                return new Double[0];
            }
            try {
                for (int j = 0; j < 4; j++) {
                    // Index i * 4 + j keeps cell order: cell 1's left goes to slot 4 and its
                    // bottom to slot 7.
                    factors[i * 4 + j] = Double.valueOf(parts[j].trim());
                }
            } catch (NumberFormatException e) {
                return new Double[0];
            }
        }
        return factors;
    }

    /**
     * The foreground image as a PNG file, taken out of the package on first use; null if the
     * package has none or it cannot be written.
     */
    @Override
    public String getForeground() {
        return extractDrawable("foreground");
    }

    @Override
    public String getBackground() {
        return extractDrawable("background");
    }

    private int getInteger(String name) {
        // Looks the integer up by name in the package's resources under its own package name.
        return ResourceUtils.getIntegerResource(getResources(), name, getPackageName());
    }

    private String extractDrawable(String name) {
        int id = getDrawableId(name);
        // An id of 0 is taken as no such drawable, so nothing is written.
        if (id == 0) {
            return null;
        }
        File dir = new File(AppApplication.getInstance().getCacheDir(), "template_images");
        // The name joins the package file's name and the drawable name, so each package file name
        // has its own foreground and background copy.
        File file = new File(dir, new File(getPath()).getName() + "_" + name + ".png");
        // Reused only when at least as new as the package file, so a newer package file gets its
        // images written again.
        if (file.isFile() && file.lastModified() >= new File(getPath()).lastModified()) {
            return file.getAbsolutePath();
        }
        // Creates the cache folder when missing; if it neither exists nor can be made, the result
        // is null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getResources().openRawResource(id);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException | Resources.NotFoundException e) {
            // The part-written file is deleted so the freshness check above never reuses it.
            file.delete();
            return null;
        } finally {
            // finally closes both streams on every path, including the return after a good copy.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Null check because either stream may still be unopened when an exception struck.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
