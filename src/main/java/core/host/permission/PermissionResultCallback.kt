/*
 * Receives the grant results that answer a PermissionRequest.
 */
package core.host.permission

fun interface PermissionResultCallback {
    fun onResult(grantResults: IntArray)
}
