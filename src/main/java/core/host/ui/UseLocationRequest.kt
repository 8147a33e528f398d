package core.host.ui

/**
 * Asks the screen to send the user to the app's settings to allow location.
 */
class UseLocationRequest(val isPermanentlyDenied: Boolean)
