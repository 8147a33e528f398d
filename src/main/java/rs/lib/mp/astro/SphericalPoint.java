package rs.lib.mp.astro;

/**
 * A point on the ecliptic sphere, in radians.
 */
public final class SphericalPoint {
    /** Mean obliquity of the ecliptic (23.439 degrees). */
    private static final double OBLIQUITY = Math.toRadians(23.439);

    public double longitude;
    public double latitude;

    public SphericalPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Ecliptic to equatorial: result longitude is the right ascension, latitude the declination.
     */
    public void toCartesian(CartesianPoint result) {
        double sinE = Math.sin(OBLIQUITY);
        double cosE = Math.cos(OBLIQUITY);
        double ra = Math.atan2(Math.sin(longitude) * cosE - Math.tan(latitude) * sinE, Math.cos(longitude));
        result.longitude = ra < 0 ? ra + 2 * Math.PI : ra;
        result.latitude = Math.asin(Math.sin(latitude) * cosE + Math.cos(latitude) * sinE * Math.sin(longitude));
    }
}
