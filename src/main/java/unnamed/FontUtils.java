/*
 * Static helpers that return the title typefaces; applyFont sets the medium one on a TextView.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/** The app's title typefaces: the system sans-serif medium, and bold for emphasis. */
public class FontUtils {

    public static Typeface getTypeface() {
        // Typeface.create takes a family name, and a device without that family falls back to the
        // default sans-serif.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static void applyFont(TextView textView) {
        textView.setTypeface(getTypeface());
    }
}
