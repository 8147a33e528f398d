package yo.lib.gl.util

import lib.android.ContextHolder
import yo.app.R

object StorageUtil {
    /** The app's folder in shared storage, named after the app. */
    fun getFolderName(): String = ContextHolder.getInstance().context.getString(R.string.app_name).replace(" ", "")
}
