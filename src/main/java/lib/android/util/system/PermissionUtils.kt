/*
 * Reports whether a context holds one permission; the permission controller checks each group
 * member with it.
 */
package lib.android.util.system

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtils {
    @JvmStatic
    fun isGranted(context: Context, permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
