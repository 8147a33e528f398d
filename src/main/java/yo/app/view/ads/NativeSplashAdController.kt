/*
 * Abstract base for a native splash ad shown in a dialog. It holds the fragment, two layout ids
 * and a nullable dialog. dispose sets isFinishing and drops the dialog, and openDialog here just
 * runs the optional finish callback at once.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.view.View
import yo.activity.MainFragment
import yo.app.MainApp

abstract class NativeSplashAdController(protected var fragment: MainFragment,
                                        val dialogLayoutId: Int,
                                        val adPlaceholderId: Int) {
    protected var isFinishing: Boolean = false
    protected abstract fun doBuildDialog(view: View): AlertDialog.Builder
    protected val app: MainApp
        get() {
            return fragment.app
        }

    protected var dialog: AlertDialog? = null

    open fun dispose() {
        isFinishing = true
        dialog = null
    }

    @JvmOverloads
    fun openDialog(onFinish: Runnable? = null) {
        onFinish?.run()
    }

}
