// Stand-in for the analytics service's periodic upload: counts the updates it is asked for.
package yo.host.stats.events

object Analytics {
    var updateCount = 0
        private set

    @JvmStatic
    fun update() {
        updateCount++
    }
}
