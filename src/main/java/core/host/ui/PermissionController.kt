package core.host.ui

interface PermissionController {
    fun isGranted(group: PermissionGroup): Boolean

    /** Denied, and Android will not ask the user again. */
    fun isPermanentlyDenied(group: PermissionGroup): Boolean
}
