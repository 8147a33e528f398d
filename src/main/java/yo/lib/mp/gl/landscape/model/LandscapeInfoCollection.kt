/*
 * Maps landscape ids to their info in one HashMap. The object's init puts the built-ins at first
 * use, and put replaces any info that has the same id.
 */
package yo.lib.mp.gl.landscape.model

/**
 * The built-in landscapes and the remote ones whose manifest has been loaded.
 */
object LandscapeInfoCollection {
    /**
     * The default is a built-in id, so get(DEFAULT_ID) finds its info.
     */
    const val DEFAULT_ID = "village"
    private val infos = HashMap<String, LandscapeInfo>()

    init {
        val builtIn = mapOf("village" to "Village", "town" to "Town", "seaside" to "Seaside", "airport" to "Airport",
            "oriental" to "Oriental", "americana" to "Americana", "valley" to "Valley", "station" to "Station",
            "ocean" to "Ocean")
        for ((key, name) in builtIn) {
            put(LandscapeInfo(key, LandscapeManifest(name)))
        }
    }

    @JvmStatic
    fun get(id: String?): LandscapeInfo? = infos[id]

    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
