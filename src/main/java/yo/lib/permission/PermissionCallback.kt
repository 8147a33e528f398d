/*
 * Receives a permission request's grant results as an array.
 */
package yo.lib.permission

fun interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
