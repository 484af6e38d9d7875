/*
 * Builds a mailto intent with a subject and starts it, doing nothing when no app can take it.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import photo.editor.pro.selfie.R;

/**
 * Opens the user's mail app on a new message to the given address, with the app's name as the
 * subject.
 */
public final class MailHelper {

    private MailHelper() {
    }

    public static void sendFeedback(Activity activity, String email) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the address is appended
        // as given, without checks.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            // The catch covers devices with no app for mailto, so the call never throws there.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed: nothing to open.
        }
    }
}
