package common.lib.android.util

import lib.android.ContextHolder

object StoreUtil {
    /** This app's page in the store. */
    @JvmStatic
    fun getProductPageUrl() = "https://play.google.com/store/apps/details?id=" + ContextHolder.getInstance().context.packageName
}
