package common.lib.android.ui.intent

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens a web page or store page.
 */
object UriOpener {
    @JvmStatic
    fun open(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
