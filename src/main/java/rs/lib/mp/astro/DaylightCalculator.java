package rs.lib.mp.astro;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DaylightCalculator {
    public static final Companion companion = new Companion(null);
    private int cachedDayIndex;
    private double cachedAngle;
    private boolean terminatorValid;
    private boolean polarDay;
    private final SphericalPoint scratchVector = new SphericalPoint(0.0, 0.0);
    private final CartesianPoint scratchPoint = new CartesianPoint(0.0, 0.0);
    private final Vector3 scratchResult = new Vector3(0.0, 0.0);
    private final JulianDate julianDate = new JulianDate(0L);
    public SunState state;

    public DaylightCalculator() {
        super();
        this.state = new SunState();
    }

    /**
     * Evaluates the factor for the next day by shifting dayOfMonth by 1, then restoring it. The
     * cache is cleared both before and after, so neither day's value leaks into the other.
     */
    private final double computeDayFactor() {
        this.julianDate.invalidateCache();
        // Day 32 is fine: the date formula adds dayOfMonth linearly, so it rolls into the next
        // month.
        final double n = this.julianDate.getDayOfMonth() + 1;
        this.julianDate.setDayOfMonth(n);
        final double computeJulianDate = this.julianDate.computeJulianDate();
        final SphericalPoint sphericalPoint = new SphericalPoint(0.0, 0.0);
        SunMath.meanSun(computeJulianDate, sphericalPoint);
        final SphericalPoint sphericalPoint2 = new SphericalPoint(0.0, 0.0);
        SunMath.trueSun(computeJulianDate, sphericalPoint2);
        final double n2 = sphericalPoint.longitude - sphericalPoint2.longitude;
        this.julianDate.setDayOfMonth(n + -1);
        this.julianDate.invalidateCache();
        // Maps the longitude gap d to 0..1. d = 0 gives 0, and d = pi gives 1.
        return (1 + Math.cos(3.141592653589793 - n2)) / 2;
    }

    /**
     * Allocates new points on each call, unlike updateState.
     */
    public final Vector3 getSunPosition(final Location location) {
        Intrinsics.checkNotNullParameter(location, "earthPosition");
        final double computeJulianDate = this.julianDate.computeJulianDate();
        final SphericalPoint sphericalPoint = new SphericalPoint(0.0, 0.0);
        SunMath.meanSun(computeJulianDate, sphericalPoint);
        final CartesianPoint cartesianPoint = new CartesianPoint(0.0, 0.0);
        sphericalPoint.toCartesian(cartesianPoint);
        final Vector3 vector3 = new Vector3(0.0, 0.0);
        cartesianPoint.toVector3(location, computeJulianDate, vector3);
        return vector3;
    }

    public final void setTime(final long n) {
        // A time of 0 is treated as missing. It is logged and ignored.
        if (n == 0L) {
            lib.core.Logger.error(new IllegalStateException("gmt is NaN, skipped"));
            return;
        }
        this.julianDate.setTime(n);
        // On a new day, polarDay and the angle are recomputed once by the next updateState.
        if (this.cachedDayIndex != this.julianDate.getDayIndex()) {
            this.cachedDayIndex = this.julianDate.getDayIndex();
            this.terminatorValid = false;
            this.cachedAngle = Double.NaN;
        }
    }

    /**
     * Returns the same state object on every call, overwritten each time.
     */
    public final SunState updateState(final Location location) {
        Intrinsics.checkNotNullParameter(location, "earthPosition");
        final double computeJulianDate = this.julianDate.computeJulianDate();
        SunMath.meanSun(computeJulianDate, this.scratchVector);
        final double longitude = this.scratchVector.longitude;
        this.scratchVector.toCartesian(this.scratchPoint);
        this.scratchPoint.toVector3(location, computeJulianDate, this.scratchResult);
        this.state.position.longitude = this.scratchResult.longitude;
        this.state.position.latitude = this.scratchResult.latitude;
        // Copied before trueSun reuses scratchPoint; reading these after that call would give the
        // true-sun values.
        final double longitude2 = this.scratchPoint.longitude;
        final double latitude = this.scratchPoint.latitude;
        SunMath.trueSun(computeJulianDate, this.scratchVector);
        final double longitude3 = this.scratchVector.longitude;
        this.scratchVector.toCartesian(this.scratchPoint);
        this.scratchPoint.toVector3(location, computeJulianDate, this.scratchResult);
        this.state.positionOffset.longitude = this.scratchResult.longitude;
        this.state.positionOffset.latitude = this.scratchResult.latitude;
        final double longitude4 = this.scratchPoint.longitude;
        final double latitude2 = this.scratchPoint.latitude;
        final double n = (1 + Math.cos(3.141592653589793 - (longitude - longitude3))) / 2;
        if (!this.terminatorValid) {
            this.terminatorValid = true;
            // True when tomorrow's factor exceeds today's. It is computed once per day.
            this.polarDay = (this.computeDayFactor() > n);
        }
        if (Double.isNaN(this.cachedAngle)) {
            // atan2 result converted to degrees, in -180..180.
            this.cachedAngle = 180 * (Math.atan2(Math.cos(latitude) * Math.sin(longitude2 - longitude4), Math.sin(latitude) * Math.cos(latitude2) - Math.cos(latitude) * Math.sin(latitude2) * Math.cos(longitude4 - longitude2)) / 3.141592653589793);
        }
        this.state.dayFactor = n;
        this.state.polarDay = this.polarDay;
        this.state.angle = this.cachedAngle;
        return this.state;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
