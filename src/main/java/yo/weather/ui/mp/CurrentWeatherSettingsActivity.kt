package yo.weather.ui.mp

import androidx.appcompat.app.AppCompatActivity

/**
 * The current-weather settings screen; its content is outside this project.
 */
class CurrentWeatherSettingsActivity : AppCompatActivity()
