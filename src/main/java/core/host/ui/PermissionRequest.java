package core.host.ui;

import core.host.permission.PermissionResultCallback;

/**
 * Asks the screen to request permissions; the callback gets the result.
 */
public final class PermissionRequest {
    public final String[] permissions;
    public PermissionResultCallback callback;

    public PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }
}
