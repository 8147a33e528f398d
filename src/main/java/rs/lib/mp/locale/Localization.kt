package rs.lib.mp.locale

import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil
import java.io.IOException
import java.util.Locale

/**
 * Translates UI strings: the English text is the key, looked up in assets lang/<language>.json;
 * a string without a translation stays English.
 */
object Localization {
    private var locale: String = Locale.getDefault().toString()
    private var strings: Map<String, String>? = null

    @JvmStatic
    fun get(key: String): String {
        val table = strings ?: load().also { strings = it }
        return table[key] ?: key
    }

    private fun load(): Map<String, String> = try {
        JsonUtil.loadAsset("lang/${getLanguage(locale)}.json").mapValues { it.value.jsonPrimitive.content }
    } catch (e: IOException) {
        emptyMap()
    }

    @JvmStatic
    fun getLocale() = locale

    @JvmStatic
    fun setLocale(value: String) {
        locale = value
        strings = null
    }

    @JvmStatic
    fun getLanguage(locale: String) = locale.split('_', '-')[0].lowercase()

    @JvmStatic
    fun isRussian() = getLanguage(locale) == "ru"
}
