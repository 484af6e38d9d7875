/*
 * Pairs a bitmap with a mutable Matrix. getCorners, getCenter and contains all map between the
 * bitmap's pixels and view space through that matrix, so a change a caller makes to the matrix
 * from getMatrix moves all of them. A null bitmap acts as zero size: the corners and centre
 * collapse to where the matrix maps the origin, and contains returns false.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A picture placed over a photo. Its matrix maps the picture's pixels to the view that shows it,
 * so moving, scaling and turning the sticker are matrix changes.
 */
public class BitmapSticker {

    protected Bitmap bitmap;
    private final Matrix matrix = new Matrix();

    public BitmapSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The four corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    public float[] getCorners() {
        float width = bitmap == null ? 0 : bitmap.getWidth();
        float height = bitmap == null ? 0 : bitmap.getHeight();
        float[] points = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getCenter() {
        float[] point = {bitmap == null ? 0 : bitmap.getWidth() / 2f, bitmap == null ? 0 : bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * True when the view point (x, y) lies on the picture.
     */
    public boolean contains(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        // A matrix with a zero scale has no inverse, and such a sticker is treated as covering
        // nothing.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges count as inside: a 100x100 bitmap under a 2x scale contains view point (200, 200),
        // which maps back to (100, 100).
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public void draw(Canvas canvas, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
