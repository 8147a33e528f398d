/*
 * Owns the Host and its model, a main-looper thread controller, and the stage, which exists only
 * after start(). It also requests the storage permission and keeps one pending callback until
 * MainActivity forwards the result.
 */
package yo.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import rs.lib.mp.thread.ThreadController
import yo.activity.MainFragment
import yo.host.Host
import yo.lib.gl.stage.LandscapeProvider
import yo.lib.gl.stage.YoStage
import yo.lib.permission.PermissionCallback

/**
 * The app: the host model, the landscape stage and the GL thread, for the main fragment.
 */
class MainApp(val fragment: MainFragment) {
    val host = Host(fragment.requireContext())
    val model = host.model

    /** The GL thread: here the engine stand-in draws on the main looper. */
    val glThreadController = ThreadController(Looper.getMainLooper())
    private var stage: YoStage? = null
    private var permissionCallback: PermissionCallback? = null

    fun start() {
        stage = YoStage()
    }

    /**
     * Throws IllegalStateException before start().
     */
    fun requireStage() = checkNotNull(stage)

    /**
     * Null before start().
     */
    fun loadLandscape(landscapeId: String, screenshot: Boolean): LandscapeProvider? = stage?.loadLandscape(landscapeId)

    fun requestStoragePermission(callback: PermissionCallback) {
        val activity = fragment.requireActivity()
        // If already granted, answers at once with one GRANTED result and shows no system dialog.
        if (activity.checkSelfPermission(STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(intArrayOf(PackageManager.PERMISSION_GRANTED))
            return
        }
        // Kept until a result with REQUEST_STORAGE arrives; a later request replaces it.
        permissionCallback = callback
        activity.requestPermissions(arrayOf(STORAGE), REQUEST_STORAGE)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_STORAGE) {
            permissionCallback?.onResult(grantResults)
            // Cleared so each callback runs once.
            permissionCallback = null
        }
    }

    companion object {
        const val REQUEST_STORAGE = 1
        private const val STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
    }
}
