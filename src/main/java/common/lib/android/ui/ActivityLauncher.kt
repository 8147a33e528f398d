package common.lib.android.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal

/**
 * Starts an activity for a result and hands the result to the listeners added for that launch.
 */
class ActivityLauncher {
    @JvmField
    val onResult = Signal<Result>()

    fun launch(fragment: Fragment, intent: Intent) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        onResult.dispatch(Result(resultCode, data))
        onResult.removeAll()
    }

    class Result(val resultCode: Int, val data: Intent?)

    companion object {
        const val REQUEST_CODE = 100
    }
}
