/*
 * One static call wrapping ImageViewCompat so the tint is applied on every supported API level.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.support.v4.widget.ImageViewCompat;
import android.widget.ImageView;

/**
 * Tints an ImageView's image with one colour; the tint stays when the image changes.
 */
public final class ImageTinter {

    private ImageTinter() {
    }

    public static void tint(ImageView view, int color) {
        // ColorStateList.valueOf gives the same colour in every view state, such as pressed or
        // disabled.
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }
}
