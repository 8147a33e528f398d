/*
 * Lists the fine and coarse location permissions making up the LOCATION group.
 */
package core.host.permission

import android.Manifest

object LocationPermissions {
    @JvmStatic
    fun get() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
