package rs.lib.mp.astro;

/**
 * A point in equatorial coordinates, in radians: longitude is the right ascension, latitude the
 * declination.
 */
public final class CartesianPoint {
    public double longitude;
    public double latitude;

    public CartesianPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Equatorial to the observer's horizontal coordinates at the given Modified Julian Date:
     * result longitude is the azimuth from north through east, latitude the altitude.
     */
    public void toVector3(Location location, double mjd, Vector3 result) {
        double hourAngle = JulianDate.companion.greenwichMeanSiderealTime(mjd) + location.longitude - longitude;
        double lat = location.latitude;
        result.latitude = Math.asin(Math.sin(lat) * Math.sin(latitude) + Math.cos(lat) * Math.cos(latitude) * Math.cos(hourAngle));
        double azimuth = Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(lat) - Math.tan(latitude) * Math.cos(lat)) + Math.PI;
        result.longitude = azimuth % (2 * Math.PI);
    }
}
