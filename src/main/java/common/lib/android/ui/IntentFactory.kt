package common.lib.android.ui

import android.content.Intent
import lib.android.ContextHolder
import yo.activity.SettingsActivity

object IntentFactory {
    /** Opens the app's settings, at the given section when there is one. */
    @JvmStatic
    fun createSettingsIntent(section: String?): Intent =
        Intent(ContextHolder.getInstance().context, SettingsActivity::class.java).putExtra("section", section)
}
