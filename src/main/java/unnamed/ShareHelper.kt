/*
 * Builds an ACTION_SEND intent for one image and shows it in a chooser; the read-permission flag
 * lets the chosen app open a content uri it could not otherwise read.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Shares one image through the system share sheet, titled with the given text.
 */
object ShareHelper {

    fun share(activity: Activity, uri: Uri, title: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
