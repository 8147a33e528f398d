package core.host.android.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import core.host.ui.PermissionController
import core.host.ui.PermissionGroup
import lib.android.ContextHolder
import lib.android.util.system.PermissionUtils

/**
 * Android's permission state. A permission is permanently denied once a request for it was
 * denied while Android no longer offered to explain it ("don't ask again"); the app remembers that
 * in its preferences until the permission is granted.
 */
class AndroidPermissionController : PermissionController {
    override fun isGranted(group: PermissionGroup) = group.permissions.any { PermissionUtils.isGranted(context(), it) }

    override fun isPermanentlyDenied(group: PermissionGroup): Boolean {
        val denied = prefs().getStringSet(KEY, emptySet())!!
        return !isGranted(group) && group.permissions.any { it in denied }
    }

    companion object {
        private const val KEY = "permanently_denied"

        private fun context() = ContextHolder.getInstance().context

        private fun prefs() = context().getSharedPreferences("permissions", Context.MODE_PRIVATE)

        fun onRequestResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
            val denied = HashSet(prefs().getStringSet(KEY, emptySet())!!)
            permissions.forEachIndexed { i, permission ->
                if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) {
                    denied.remove(permission)
                } else if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    denied.add(permission)
                }
            }
            prefs().edit().putStringSet(KEY, denied).apply()
        }
    }
}
