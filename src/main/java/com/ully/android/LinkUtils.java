/*
 * Builds a VIEW intent for the url and pins it to the Play Store package when asked. If nothing in
 * that package resolves the intent, it falls back to an unpinned intent.
 */
package com.ully.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens a link with ACTION_VIEW, in the Play Store app when asked and installed. */
public class LinkUtils {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static void openLink(Activity activity, String url, boolean inPlayStore) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (inPlayStore) {
            intent.setPackage(PLAY_STORE_PACKAGE);
            // resolveActivity returns null when no activity in the pinned package can handle the
            // intent.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                // No Play Store app: any app that handles the link may open it.
                intent.setPackage(null);
            }
        }
        // A failed start is swallowed, so the caller gets no signal that nothing opened.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens this link.
        }
    }
}
