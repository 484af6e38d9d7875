/*
 * Draws a path with a paint, clipped to a rectangle inside fixed bounds; after recycle both are
 * null, so draw does nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class ClippedPathDrawable extends RecyclableDrawable {

    private RectF clipRect;
    private Paint paint = null;
    private Path path = null;

    public ClippedPathDrawable(RectF clipRect, Path path, Paint paint, Rect bounds) {
        this.clipRect = clipRect;
        this.paint = paint;
        this.path = path;
        setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path == null || paint == null) return;
        // Save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void recycle() {
        paint = null;
        path = null;
    }
}
