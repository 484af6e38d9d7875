/*
 * Holds the model of one collage and reports every change to the CollageLayout it was built with,
 * choosing the notice by what changed: onCellsChanged for the cell list or drag mode,
 * onGeometryChanged for ratio, border and corner size, invalidate for background and cover, and
 * invalidateCells for anything about photos. Photos sit in a list indexed like the cells; writes
 * past the end grow it with empty entries, while reads past the end give null, 0 or false. Border
 * and corner sizes stay unitless integers until getSpacing and getCornerRadius turn them into
 * pixels for a given collage size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.velvoro.module.collage.bean.CollageRatio;
import com.velvoro.module.collage.bean.CollageTemplate;
import com.velvoro.module.collage.view.CollageLayout;
import com.velvoro.module.edit.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one collage: layout (its cells may be moved by dragging the lines between them),
 * ratio, border and corner sizes, background, template cover, and the photo of each cell with its
 * shown bitmap, rotation and mirroring. Cell i shows photo i. Every change redraws the layout.
 */
public class CollageController {

    /**
     * Border and corner sizes are in thousandths of the collage's shorter side, so the saved
     * picture looks like the screen at any size.
     */
    private static final float SIZE_UNIT = 1000f;

    private final CollageLayout layout;

    /**
     * Null after setLayout(null), which leaves no cells.
     */
    private CollageTemplate template;
    /**
     * Copies of the template's rectangles, so moving edges here leaves the template itself
     * unchanged.
     */
    private final List<RectF> cells = new ArrayList<>();
    private CollageRatio ratio = CollageRatio.Presets.DEFAULT;
    /**
     * 0 means no pixel size is set; setRatio resets both to 0.
     */
    private int ratioWidth;
    private int ratioHeight;
    private int borderSize;
    private int roundSize;
    /**
     * Starts at 0, fixed cells.
     */
    private int layoutMode;
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundBitmap;
    private Bitmap coverBitmap;
    private final List<Photo> photos = new ArrayList<>();

    /**
     * Per-cell state: bitmap is what gets drawn, and bean is what setMediaList and
     * updateFilteredBitmap match on.
     */
    private static class Photo {
        MediaBean bean;
        Bitmap bitmap;
        int rotation;
        boolean mirrored;
    }

    public CollageController(CollageLayout layout) {
        this.layout = layout;
    }

    // region Layout
    public void setLayout(CollageTemplate template) {
        this.template = template;
        cells.clear();
        if (template != null) {
            for (int i = 0; i < template.getPathCount(); i++) {
                cells.add(new RectF(template.getPathItem(i)));
            }
        }
        // Cells were replaced wholesale, so the layout gets the cell-level notice rather than a
        // plain redraw.
        layout.onCellsChanged();
    }

    public CollageTemplate getCurrentLayout() {
        return template;
    }

    /**
     * The cells of the current layout, in fractions of the collage; the layout moves their edges.
     */
    public List<RectF> getCells() {
        // The live list, not a copy: edits made through it are what the layout draws next.
        return cells;
    }

    /**
     * 1: the lines between cells can be dragged (collage); 0: fixed cells (template).
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        layout.onCellsChanged();
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * A new ratio drops the size set by setRatioSize.
     */
    public void setRatio(CollageRatio ratio) {
        this.ratio = ratio;
        // Reset so getRatioWidth and getRatioHeight report 0 until setRatioSize is called again.
        ratioWidth = 0;
        ratioHeight = 0;
        layout.onGeometryChanged();
    }

    public float getRatio() {
        // 0 when no ratio is set.
        return ratio == null ? 0 : ratio.ratio;
    }

    /**
     * The pixel size of the saved picture (a template's own size).
     */
    public void setRatioSize(int width, int height) {
        // No redraw here; the values are only read back through the getters.
        ratioWidth = width;
        ratioHeight = height;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        layout.onGeometryChanged();
    }

    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
        layout.onGeometryChanged();
    }

    /**
     * The gap between cells and round the collage, in pixels, for a collage of this size.
     */
    public float getSpacing(float width, float height) {
        // Example: borderSize 20 on a 1080x1920 collage gives 20 * 1080 / 1000 = 21.6 pixels, and
        // on a 540x960 preview 10.8, so the look scales with size.
        return borderSize * Math.min(width, height) / SIZE_UNIT;
    }

    public float getCornerRadius(float width, float height) {
        // Twice the border's scale: roundSize 10 with a 1080-pixel shorter side gives 10 * 1080 /
        // 1000 * 2 = 21.6 pixels.
        return roundSize * Math.min(width, height) / SIZE_UNIT * 2;
    }
    // endregion

    // region Background
    /**
     * A colour replaces the background picture.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundBitmap = null;
        layout.invalidate();
    }

    /**
     * Tiled over the background colour.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        layout.invalidate();
    }

    /**
     * The template's picture, stretched over the whole collage under the photos; null removes it.
     */
    public void setCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
        layout.invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }
    // endregion

    // region Photos
    /**
     * Photos still in the list keep their rotation and mirroring.
     */
    public void setMediaList(List<MediaBean> beans) {
        // The old entries are set aside before clearing so their rotation and mirroring can be
        // looked up by bean.
        List<Photo> old = new ArrayList<>(photos);
        photos.clear();
        for (int i = 0; i < beans.size(); i++) {
            Photo photo = new Photo();
            // New entries start without a bitmap; setBitmaps or setFilteredBitmaps must follow for
            // the cells to show pictures.
            photo.bean = beans.get(i);
            for (Photo previous : old) {
                // Matching is by equals; with duplicate beans every new entry takes the first
                // matching old one, and a null bean matches nothing and starts upright.
                if (photo.bean != null && photo.bean.equals(previous.bean)) {
                    photo.rotation = previous.rotation;
                    photo.mirrored = previous.mirrored;
                    break;
                }
            }
            photos.add(photo);
        }
        layout.invalidateCells();
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        setFilteredBitmaps(bitmaps);
    }

    /**
     * The bitmaps shown, in photo order.
     */
    public void setFilteredBitmaps(List<Bitmap> bitmaps) {
        // A shorter list leaves later photos' bitmaps as they were; a longer one grows the list
        // through photoAt with bean-less entries.
        for (int i = 0; i < bitmaps.size(); i++) {
            photoAt(i).bitmap = bitmaps.get(i);
        }
        layout.invalidateCells();
    }

    /**
     * Shows bitmap in the cell of the photo bean.
     */
    public void updateFilteredBitmap(Bitmap bitmap, MediaBean bean) {
        // Every photo with an equal bean is updated, so a photo used twice changes in both cells;
        // with no match only the redraw happens.
        for (Photo photo : photos) {
            if (photo.bean != null && photo.bean.equals(bean)) {
                photo.bitmap = bitmap;
            }
        }
        layout.invalidateCells();
    }

    /**
     * Puts another photo in cell index, upright and unmirrored.
     */
    public void replace(int index, Bitmap bitmap, MediaBean bean) {
        // Grows the list first if index is past the end.
        Photo photo = photoAt(index);
        photo.bean = bean;
        photo.bitmap = bitmap;
        photo.rotation = 0;
        photo.mirrored = false;
        layout.invalidateCells();
    }

    public void swap(int first, int second) {
        // Whole entries move, so bitmap, rotation and mirroring follow the photo to its new cell;
        // indexes past the end are first filled with empty entries.
        Photo photo = photoAt(first);
        photos.set(first, photoAt(second));
        photos.set(second, photo);
        layout.invalidateCells();
    }

    public MediaBean getMediaBean(int index) {
        // Reads never grow the list; past the end this and the next three getters return null, 0
        // or false.
        return index < photos.size() ? photos.get(index).bean : null;
    }

    public Bitmap getBitmap(int index) {
        return index < photos.size() ? photos.get(index).bitmap : null;
    }

    public int getRotation(int index) {
        return index < photos.size() ? photos.get(index).rotation : 0;
    }

    public boolean isMirrored(int index) {
        return index < photos.size() && photos.get(index).mirrored;
    }

    public void setRotation(int index, int degrees) {
        // Degrees are stored as given, not reduced to 0..359.
        photoAt(index).rotation = degrees;
        layout.invalidateCells();
    }

    public void setMirrored(int index, boolean mirrored) {
        photoAt(index).mirrored = mirrored;
        layout.invalidateCells();
    }

    private Photo photoAt(int index) {
        // Example: with 2 photos, photoAt(4) adds empty entries at 2, 3 and 4 and returns the one
        // at 4.
        while (photos.size() <= index) {
            photos.add(new Photo());
        }
        return photos.get(index);
    }
    // endregion
}
