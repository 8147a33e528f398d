/*
 * Computes sun values for a location at a settable instant. setTime feeds epoch milliseconds into
 * a shared JulianDate. When the day index changes, it marks the once-per-day results, polarDay and
 * angle, for recomputation. updateState reads that date's Modified Julian Date, gets mean and true
 * sun coordinates from SunMath, projects both onto the location and fills one reused SunState.
 * setTime must run before updateState or getSunPosition for the results to reflect a real time.
 */
package rs.lib.mp.astro;

public final class DaylightCalculator {
    /**
     * Day index last seen by setTime; a change clears terminatorValid and cachedAngle so
     * updateState recomputes them.
     */
    private int cachedDayIndex;
    private double cachedAngle;
    private boolean terminatorValid;
    private boolean polarDay;
    /**
     * Scratch objects reused by updateState so repeated calls allocate nothing; each call
     * overwrites them.
     */
    private final SphericalPoint scratchVector = new SphericalPoint(0.0, 0.0);
    private final CartesianPoint scratchPoint = new CartesianPoint(0.0, 0.0);
    private final Vector3 scratchResult = new Vector3(0.0, 0.0);
    private final JulianDate julianDate = new JulianDate(0L);
    /**
     * Every updateState call returns this same instance, so callers share it and the next call
     * overwrites it.
     */
    public SunState state;

    public DaylightCalculator() {
        this.state = new SunState();
    }

    /**
     * Gives the day factor one day after the stored date: dayOfMonth is raised by one, sun
     * coordinates are read at that date, then dayOfMonth is put back.
     */
    private final double computeDayFactor() {
        // The cached Julian day must be cleared first, or computeJulianDate would return today's
        // value.
        this.julianDate.invalidateCache();
        final double nextDay = this.julianDate.getDayOfMonth() + 1;
        this.julianDate.setDayOfMonth(nextDay);
        final double mjd = this.julianDate.computeJulianDate();
        final SphericalPoint meanSun = new SphericalPoint(0.0, 0.0);
        SunMath.meanSun(mjd, meanSun);
        final SphericalPoint trueSun = new SphericalPoint(0.0, 0.0);
        SunMath.trueSun(mjd, trueSun);
        final double longitudeGap = meanSun.longitude - trueSun.longitude;
        this.julianDate.setDayOfMonth(nextDay - 1);
        // Cleared again so the next computeJulianDate uses the restored day rather than tomorrow's
        // cached value.
        this.julianDate.invalidateCache();
        // Maps the longitude gap into [0, 1]: a gap of 0 gives (1 + cos π) / 2 = 0, and a gap of π
        // gives (1 + cos 0) / 2 = 1.
        return (1 + Math.cos(Math.PI - longitudeGap)) / 2;
    }

    /**
     * Uses the mean sun only and allocates fresh objects, leaving state and the scratch objects
     * untouched.
     */
    public final Vector3 getSunPosition(final Location location) {
        final double mjd = this.julianDate.computeJulianDate();
        final SphericalPoint sphericalPoint = new SphericalPoint(0.0, 0.0);
        SunMath.meanSun(mjd, sphericalPoint);
        final CartesianPoint cartesianPoint = new CartesianPoint(0.0, 0.0);
        sphericalPoint.toCartesian(cartesianPoint);
        final Vector3 vector3 = new Vector3(0.0, 0.0);
        cartesianPoint.toVector3(location, mjd, vector3);
        return vector3;
    }

    public final void setTime(final long time) {
        // Zero is treated as a missing time: it is logged and the stored date is left unchanged.
        if (time == 0L) {
            lib.core.Logger.error(new IllegalStateException("gmt is NaN, skipped"));
            return;
        }
        this.julianDate.setTime(time);
        if (this.cachedDayIndex != this.julianDate.getDayIndex()) {
            this.cachedDayIndex = this.julianDate.getDayIndex();
            this.terminatorValid = false;
            this.cachedAngle = Double.NaN;
        }
    }

    /**
     * Both sun positions pass through the same scratch objects, so the mean values are copied into
     * locals before trueSun overwrites them.
     */
    public final SunState updateState(final Location location) {
        final double mjd = this.julianDate.computeJulianDate();
        SunMath.meanSun(mjd, this.scratchVector);
        final double meanLongitude = this.scratchVector.longitude;
        this.scratchVector.toCartesian(this.scratchPoint);
        this.scratchPoint.toVector3(location, mjd, this.scratchResult);
        this.state.position.longitude = this.scratchResult.longitude;
        this.state.position.latitude = this.scratchResult.latitude;
        final double meanRightAscension = this.scratchPoint.longitude;
        final double meanDeclination = this.scratchPoint.latitude;
        SunMath.trueSun(mjd, this.scratchVector);
        final double trueLongitude = this.scratchVector.longitude;
        this.scratchVector.toCartesian(this.scratchPoint);
        this.scratchPoint.toVector3(location, mjd, this.scratchResult);
        this.state.positionOffset.longitude = this.scratchResult.longitude;
        this.state.positionOffset.latitude = this.scratchResult.latitude;
        final double trueRightAscension = this.scratchPoint.longitude;
        final double trueDeclination = this.scratchPoint.latitude;
        final double dayFactor = (1 + Math.cos(Math.PI - (meanLongitude - trueLongitude))) / 2;
        if (!this.terminatorValid) {
            this.terminatorValid = true;
            // Evaluated once per day index: true when tomorrow's day factor exceeds today's.
            this.polarDay = (this.computeDayFactor() > dayFactor);
        }
        if (Double.isNaN(this.cachedAngle)) {
            // atan2 of the two points' longitudes and latitudes, scaled by 180 / π so the angle is
            // in degrees within (-180, 180]; equal points give atan2(0, 0) = 0.
            this.cachedAngle = 180 * (Math.atan2(Math.cos(meanDeclination) * Math.sin(meanRightAscension - trueRightAscension), Math.sin(meanDeclination) * Math.cos(trueDeclination) - Math.cos(meanDeclination) * Math.sin(trueDeclination) * Math.cos(trueRightAscension - meanRightAscension)) / Math.PI);
        }
        this.state.dayFactor = dayFactor;
        this.state.polarDay = this.polarDay;
        this.state.angle = this.cachedAngle;
        return this.state;
    }
}
