package yo.app.screenshot

import rs.lib.mp.locale.Localization

/**
 * The locales the store shots are taken in. Per locale: its folder, the photo landscape per preset
 * id and the place names per preset id that replace the presets' own.
 */
object ScreenshotLocale {
    class LocaleInfo(
        val locale: String,
        val country: String,
        val folderName: String,
        val landscapeIds: Map<String, String>,
        val locationNames: Map<String, String>,
    )

    val localeInfos = listOf(
        LocaleInfo("en_US", "US", "en-US", mapOf("8" to "640"), emptyMap()),
        LocaleInfo("ru_RU", "RU", "ru-RU", mapOf("8" to "641"), mapOf("2" to "Нью-Йорк", "3" to "Бали", "8" to "Нью-Йорк")),
    )

    /** Switches the app's language and country to the locale's. */
    fun applyInfo(info: LocaleInfo) {
        Localization.setLocale(info.locale)
        rs.lib.mp.ScreenshotLocale.country = info.country
    }
}
