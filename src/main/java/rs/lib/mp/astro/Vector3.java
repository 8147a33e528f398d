package rs.lib.mp.astro;

/**
 * A direction seen by the observer, in radians: longitude is the azimuth, latitude the altitude.
 */
public final class Vector3 {
    public double longitude;
    public double latitude;

    public Vector3(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
