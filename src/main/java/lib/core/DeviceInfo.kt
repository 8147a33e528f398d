package lib.core

import android.content.res.Configuration
import lib.android.ContextHolder

/**
 * The kind of device the app runs on: TV, tablet (smallest width 600dp or more) or phone.
 */
object DeviceInfo {
    private val configuration: Configuration
        get() = ContextHolder.getInstance().context.resources.configuration

    val isTv: Boolean
        get() = configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION

    val isTablet: Boolean
        get() = !isTv && configuration.smallestScreenWidthDp >= 600

    val isPhone: Boolean
        get() = !isTv && !isTablet
}
