// Stand-in for the engine's landscape: its id, season loading, screenshot setup and sky model.
package yo.lib.gl.stage.landscape.core

import rs.lib.mp.display.Point
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

class Landscape {
    var id: String? = null
    var isSeasonLoading = false
    val onSeasonLoadFinish = Signal<Event?>()
    val view = LandscapeView()
    var screenshotId: String? = null
        private set

    fun setupScreenshot(id: String, callback: () -> Unit) {
        screenshotId = id
        callback()
    }
}

class LandscapeView {
    val skyModel = SkyModel()
    var vectorScale = 1f
}

class SkyModel {
    var overridePoint: Point? = null
    var width = 1000f
    var height = 800f
    var isValid = true
        private set

    fun invalidate() {
        isValid = false
    }

    fun apply() {
        isValid = true
    }
}
