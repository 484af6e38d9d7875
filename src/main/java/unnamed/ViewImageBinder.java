/*
 * Generic contract for binding a resource of type R into an ImageTarget that exposes a view and
 * its drawable; bind returns a boolean.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ViewImageBinder<R> {

    interface ImageTarget {
        Drawable getDrawable();

        void setDrawable(Drawable drawable);

        View getView();
    }

    boolean bind(R resources, ImageTarget imageTarget);
}
