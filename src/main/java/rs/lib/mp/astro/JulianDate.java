package rs.lib.mp.astro;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.time.TimeUtils;

public final class JulianDate {
    public static final Companion companion = new Companion(null);
    private double second;
    private double hour;
    private double minute;
    private double dayOfMonth;
    private double month;
    private double year;
    private long lastSecond;
    private double cachedJulianDay;
    private int dayIndex;

    public JulianDate(final long time) {
        super();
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
        // Only recomputed after setTime or invalidateCache set NaN. A new instance starts at 0.0.
        if (!Double.isNaN(this.cachedJulianDay)) {
            return this.cachedJulianDay;
        }
        double n = this.year;
        double n2 = this.month;
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (n2 <= 2.0) {
            --n;
            n2 += 12.0;
        }
        final Companion companion = JulianDate.companion;
        final double n3 = companion.truncate(n / 400) - companion.truncate(n / 100) + companion.truncate(n / 4);
        // For 2000-01-01 0h: year 1999, month 13, leap term 484, month term 428, so the result is
        // 51544.
        final double n4 = 365 * n - 679004 + n3 + companion.truncate(306001 * (n2 + 1) / 10000) + this.dayOfMonth;
        final double n5 = this.hour + this.minute / 60 + this.second / 3600.0;
        return this.cachedJulianDay = n4 + n5 / 24;
    }

    public final void invalidateCache() {
        this.cachedJulianDay = Double.NaN;
    }

    public final void setDayOfMonth(final double dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public final void setTime(final long n) {
        final long n2 = n / 1000L;
        // Changes within the same whole second are ignored.
        if (this.lastSecond == n2) {
            return;
        }
        this.lastSecond = n2;
        final int n3 = (int)(n / (24L * 3600L * 1000L));
        // Calendar fields are refreshed only when the day number since the epoch changes.
        if (this.dayIndex != n3) {
            this.dayIndex = n3;
            this.year = TimeUtils.getYear(n);
            this.month = TimeUtils.getMonth(n) + 1;
            this.dayOfMonth = TimeUtils.getDayOfMonth(n);
        }
        final long n4 = n % (24L * 3600L * 1000L);
        // Integer division keeps whole units. 5,430,000 ms into the day gives hour 1, minute 30,
        // second 30.
        final double hour = n4 / (3600L * 1000L);
        this.hour = hour;
        final long n5 = (long)(n4 - hour * (3600L * 1000L));
        final double minute = n5 / (60L * 1000L);
        this.minute = minute;
        this.second = (long)(n5 - minute * (60L * 1000L)) / 1000L;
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
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "result.toString()");
        return string;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Rounds toward zero: -1.5 gives -1.
         */
        public final double truncate(final double n) {
            return (n < 0) ? Math.ceil(n) : Math.floor(n);
        }

        /**
         * Uses truncate, so the result keeps the sign of n: modulo(-10, 86400) is -10.
         */
        private final double modulo(final double n, final double n2) {
            return n2 * (n / n2 - truncate(n / n2));
        }

        // Greenwich mean sidereal time in radians for a Modified Julian Date
        public final double greenwichMeanSiderealTime(final double n) {
            final double floor = Math.floor(n);
            final double n2 = (n - 51544.5) / 36525.0;
            // 7.27220521664304E-05 is 2*pi/86400, turning seconds of the day into radians.
            return 7.27220521664304E-05 * modulo((floor - 51544.5) / 36525.0 * 8640184.812866 + 24110.54841 + (n - floor) * 86400.0 * 1.0027379093 + (0.093104 - 6.2E-06 * n2) * n2 * n2, 86400.0);
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
