package lib.android.util.system

import android.content.Context
import android.location.LocationManager

object LocationUtils {
    /** Whether the device's location services are on. */
    @JvmStatic
    fun isLocationEnabled(context: Context) =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
}
