package yo.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's settings screen; its content is outside this project.
 */
class SettingsActivity : AppCompatActivity()
