package rs.lib.mp.astro;

/**
 * The sun's ecliptic position for a Modified Julian Date, by the almanac's low-precision
 * formulas (good to about 0.01 degree between 1950 and 2050).
 */
public final class SunMath {
    private SunMath() {
    }

    private static double daysSinceJ2000(double mjd) {
        return mjd - 51544.5;
    }

    private static double normalize(double radians) {
        double r = radians % (2 * Math.PI);
        return r < 0 ? r + 2 * Math.PI : r;
    }

    /** The mean sun: mean longitude on the ecliptic, latitude 0. */
    public static void meanSun(double mjd, SphericalPoint result) {
        result.longitude = normalize(Math.toRadians(280.460 + 0.9856474 * daysSinceJ2000(mjd)));
        result.latitude = 0.0;
    }

    /** The true sun: the mean longitude plus the equation of the centre. */
    public static void trueSun(double mjd, SphericalPoint result) {
        double g = Math.toRadians(357.528 + 0.9856003 * daysSinceJ2000(mjd));
        double l = 280.460 + 0.9856474 * daysSinceJ2000(mjd) + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
        result.longitude = normalize(Math.toRadians(l));
        result.latitude = 0.0;
    }
}
