package rs.lib.mp.astro;

/**
 * The observer on Earth, in radians; longitude is positive to the east.
 */
public final class Location {
    public double latitude;
    public double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
