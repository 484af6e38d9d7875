/*
 * Base for drawables whose subclasses free their drawing data in recycle(); the alpha and
 * colour-filter calls have empty bodies here, and getOpacity always reports translucent.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that can drop what it draws with once it is no longer needed.
 */
public abstract class RecyclableDrawable extends Drawable {

    public abstract void recycle();

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
