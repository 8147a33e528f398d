/*
 * Adds MainFragment as the content on first creation. Permission results go first to the
 * permission controller, which records permanent denials, and then to the app.
 */
package yo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import core.host.android.permission.AndroidPermissionController

/**
 * The launcher activity: hosts the main fragment.
 */
class MainActivity : AppCompatActivity() {
    val fragment: MainFragment
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from saved state, so adding it again would
        // stack a second fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commitNow()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AndroidPermissionController.onRequestResult(this, permissions, grantResults)
        fragment.app.onRequestPermissionsResult(requestCode, grantResults)
    }
}
