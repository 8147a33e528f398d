/*
 * Stores an instant as calendar and clock fields and turns them into a Modified Julian Date,
 * caching the result until the fields change. setTime fills the fields from epoch milliseconds and
 * refreshes year, month and day only when the day index changes. setDayOfMonth and invalidateCache
 * let a caller shift the date temporarily; the cache must be cleared around such a shift.
 * Companion holds the rounding helpers and a sidereal-time formula.
 */
package rs.lib.mp.astro;

import rs.lib.mp.time.TimeUtils;

public final class JulianDate {
    public static final Companion companion = new Companion();
    private double second;
    private double hour;
    private double minute;
    private double dayOfMonth;
    private double month;
    private double year;
    /**
     * Whole seconds since the epoch from the last setTime; a repeat call within the same second is
     * ignored.
     */
    private long lastSecond;
    private double cachedJulianDay;
    /**
     * Days since the epoch, from integer division of the milliseconds by 86 400 000.
     */
    private int dayIndex;

    public JulianDate(final long time) {
        if (time != 0L) {
            this.setTime(time);
        }
    }

    public final int getDayIndex() {
        return this.dayIndex;
    }

    public final double getDayOfMonth() {
        return this.dayOfMonth;
    }

    // Modified Julian Date of the stored time
    public final double computeJulianDate() {
        // NaN marks an empty cache; setTime and invalidateCache set it.
        if (!Double.isNaN(this.cachedJulianDay)) {
            return this.cachedJulianDay;
        }
        double year = this.year;
        double month = this.month;
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2.0) {
            --year;
            month += 12.0;
        }
        final double leapDays = companion.truncate(year / 400) - companion.truncate(year / 100) + companion.truncate(year / 4);
        // For 2000-01-01 12:00: year 1999 and month 13, leapDays 4 - 19 + 499 = 484, days = 729635
        // - 679004 + 484 + 428 + 1 = 51544, and adding 12 / 24 gives 51544.5.
        final double days = 365 * year - 679004 + leapDays + companion.truncate(306001 * (month + 1) / 10000) + this.dayOfMonth;
        final double hours = this.hour + this.minute / 60 + this.second / 3600.0;
        return this.cachedJulianDay = days + hours / 24;
    }

    public final void invalidateCache() {
        this.cachedJulianDay = Double.NaN;
    }

    public final void setDayOfMonth(final double dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public final void setTime(final long time) {
        final long second = time / 1000L;
        if (this.lastSecond == second) {
            return;
        }
        this.lastSecond = second;
        final int dayIndex = (int)(time / (24L * 3600L * 1000L));
        if (this.dayIndex != dayIndex) {
            this.dayIndex = dayIndex;
            // Calendar fields come from TimeUtils only on a day change; the month is stored one
            // higher than getMonth returns.
            this.year = TimeUtils.getYear(time);
            this.month = TimeUtils.getMonth(time) + 1;
            this.dayOfMonth = TimeUtils.getDayOfMonth(time);
        }
        final long timeOfDay = time % (24L * 3600L * 1000L);
        // Integer division of longs, so hour, minute and second are whole numbers: 45 296 789 ms
        // into a day gives 12, then 34, then 56.
        final double hour = timeOfDay / (3600L * 1000L);
        this.hour = hour;
        final long timeOfHour = (long)(timeOfDay - hour * (3600L * 1000L));
        final double minute = timeOfHour / (60L * 1000L);
        this.minute = minute;
        this.second = (long)(timeOfHour - minute * (60L * 1000L)) / 1000L;
        this.cachedJulianDay = Double.NaN;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.year);
        sb.append("-");
        sb.append(this.month);
        sb.append("-");
        sb.append(this.dayOfMonth);
        sb.append(" ");
        sb.append(this.hour);
        sb.append(" ");
        if (this.minute < 10) {
            sb.append("0");
        }
        sb.append(this.minute);
        return sb.toString();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Rounds toward zero: 2.7 gives 2 and -2.7 gives -2.
         */
        public final double truncate(final double value) {
            return (value < 0) ? Math.ceil(value) : Math.floor(value);
        }

        /**
         * Uses truncate, so the result keeps the sign of value: modulo(-10, 86400) is -10.
         */
        private final double modulo(final double value, final double divisor) {
            return divisor * (value / divisor - truncate(value / divisor));
        }

        // Greenwich mean sidereal time in radians for a Modified Julian Date
        public final double greenwichMeanSiderealTime(final double mjd) {
            // Sums seconds from three terms: one linear in whole days since MJD 51544.5, the
            // seconds since midnight scaled by 1.0027379093, and a small term quadratic in
            // centuries. modulo 86400 keeps one day's worth, and 7.27220521664304E-05 (2π / 86400)
            // converts seconds to radians.
            final double mjdMidnight = Math.floor(mjd);
            final double centuries = (mjd - 51544.5) / 36525.0;
            return 7.27220521664304E-05 * modulo((mjdMidnight - 51544.5) / 36525.0 * 8640184.812866 + 24110.54841 + (mjd - mjdMidnight) * 86400.0 * 1.0027379093 + (0.093104 - 6.2E-06 * centuries) * centuries * centuries, 86400.0);
        }
    }
}
