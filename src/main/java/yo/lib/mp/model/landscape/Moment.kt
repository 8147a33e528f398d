package yo.lib.mp.model.landscape

import rs.lib.mp.event.Signal
import rs.lib.mp.time.TimeUtils

/**
 * The time the landscape shows: live (the app's clock) or pinned by setGmt. timeZone is the
 * place's offset from GMT in ms.
 */
class Moment {
    var timeZone = 0
    private var gmt = 0L
    var isLive = true
        private set
    var localTime = 0L
        private set
    val onChange = Signal<Moment>()

    fun getGmt() = gmt

    fun setGmt(value: Long) {
        gmt = value
        isLive = false
    }

    fun calculateDateTime() {
        gmt = TimeUtils.now()
        isLive = true
    }

    fun apply() {
        localTime = gmt + timeZone
    }

    fun commit() = onChange.dispatch(this)
}
