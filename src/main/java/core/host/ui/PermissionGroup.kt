/*
 * Groups permissions; the controller counts a group as granted when any member is.
 */
package core.host.ui

import core.host.permission.LocationPermissions

enum class PermissionGroup(val permissions: Array<String>) {
    LOCATION(LocationPermissions.get()),
}
