package core.host.ui

/**
 * Asks the screen to take an action, by id (11: open the location settings, 12: pick a
 * landscape).
 */
class UiAction(val id: Int)
