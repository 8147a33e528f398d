package yo.host

import android.content.Context
import lib.android.ContextHolder

/**
 * The app's host: its model and remote config, one instance, created by the app at start.
 */
class Host(context: Context) {
    init {
        ContextHolder.getInstance().context = context.applicationContext
        instance = this
    }

    val model = HostModel()
    val remoteConfig = RemoteConfig()

    companion object {
        private lateinit var instance: Host

        @JvmStatic
        fun getInstance() = instance
    }
}
