/*
 * Plain mutable holders for what the location properties screen shows and saves. Each starts
 * hidden, unchecked or empty, and hidden() is simply a fresh ContentState.
 */
package yo.location.ui.mp.properties.location

import core.ui.res.icons.LocationIcons

class ContentState {
    var isVisible = false
    var isChecked = false
    var icon = LocationIcons.DEFAULT
    var locationName: String? = null

    companion object {
        fun hidden() = ContentState()
    }
}

class HomeButtonState {
    var isVisible = false
    var isEnabled = false
}

class SeasonState {
    var isVisible = false
    var seasonName = ""
    var isChecked = false
}

class SaveParams {
    var isHomeChanged = false
    var locationId: String? = null
    var isNameChanged = false
}
