package yo.lib.mp.model.location

import android.content.Context
import lib.android.ContextHolder

/**
 * The places the app knows, by id, with the user's changes kept in the app's preferences.
 */
object LocationInfoCollection {
    private val infos = listOf(
        LocationInfo("2640729", "London", "United Kingdom", StationInfo("London Heathrow", false)),
        LocationInfo("5128581", "New York", "United States", StationInfo("New York Central Park", false)),
        LocationInfo("1850147", "Tokyo", "Japan", StationInfo("Tokyo Haneda", false)),
        LocationInfo("3067696", "Prague", "Czechia", StationInfo("Prague Letna", true)),
    ).associateBy { it.id }
    private val loaded = HashSet<String>()

    private val prefs
        get() = ContextHolder.getInstance().context.getSharedPreferences("locations", Context.MODE_PRIVATE)

    @JvmStatic
    fun get(id: String): LocationInfo? {
        val info = infos[id] ?: return null
        if (loaded.add(id)) {
            prefs.getString("$id.name", null)?.let { info.setName(it) }
            info.seasonId = prefs.getString("$id.season", null)
            info.landscapeId = prefs.getString("$id.landscape", null)
        }
        return info
    }

    /** The places whose name or country holds the text, ignoring case; none for an empty text. */
    fun find(text: String) = infos.keys.mapNotNull { get(it) }
        .filter { text.isNotEmpty() && (it.getName().contains(text, true) || it.country.contains(text, true)) }

    fun save(info: LocationInfo) {
        prefs.edit().putString("${info.id}.name", info.getName()).putString("${info.id}.season", info.seasonId)
            .putString("${info.id}.landscape", info.landscapeId).apply()
    }
}
