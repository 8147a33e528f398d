package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import lib.android.ContextHolder

object JsonUtil {
    /** Reads a JSON object from the app's assets; IOException when the asset is missing. */
    fun loadAsset(path: String): JsonObject {
        val text = ContextHolder.getInstance().context.assets.open(path).bufferedReader().use { it.readText() }
        return Json.parseToJsonElement(text).jsonObject
    }
}
