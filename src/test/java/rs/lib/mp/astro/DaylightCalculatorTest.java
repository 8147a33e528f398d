/*
 * Checks the computed sun over London against known altitudes, that a zero time is logged and
 * ignored, that the daily angle is cached per day, and J2000's date values. altitude reads the
 * state's position latitude in degrees.
 */
package rs.lib.mp.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import rs.lib.mp.time.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class DaylightCalculatorTest {
    /**
     * Latitude and longitude are in radians, with west negative.
     */
    private static final Location LONDON = new Location(Math.toRadians(51.5), Math.toRadians(-0.13));

    private static double altitude(DaylightCalculator calculator, long time) {
        calculator.setTime(time);
        // updateState must follow setTime. position.latitude is the sun's altitude above the
        // horizon.
        return Math.toDegrees(calculator.updateState(LONDON).position.latitude);
    }

    @Test
    public void sunStandsAsTheAlmanacSaysOverLondon() {
        DaylightCalculator calculator = new DaylightCalculator();
        // At midsummer noon the altitude is 90 − 51.5 + 23.44 ≈ 62 degrees, within the 1-degree
        // tolerance.
        assertEquals(62.0, altitude(calculator, TimeUtils.timeOf(2026, 6, 21, 12, 0, 0)), 1.0);
        Vector3 position = calculator.getSunPosition(LONDON);
        assertEquals(62.0, Math.toDegrees(position.latitude), 1.0);
        // Near noon the sun stands close to the south.
        assertEquals(180.0, Math.toDegrees(position.longitude), 5.0);
        // At midwinter noon it is 90 − 51.5 − 23.44 ≈ 15 degrees, and at midnight the sun is below
        // the horizon.
        assertEquals(15.0, altitude(calculator, TimeUtils.timeOf(2026, 12, 21, 12, 0, 0)), 1.0);
        assertTrue(altitude(calculator, TimeUtils.timeOf(2026, 12, 21, 0, 0, 0)) < 0);
    }

    @Test
    public void zeroTimeIsLoggedAndIgnored() {
        DaylightCalculator calculator = new DaylightCalculator();
        double noon = altitude(calculator, TimeUtils.timeOf(2026, 6, 21, 12, 0, 0));
        // A zero time is logged as "gmt is NaN, skipped", and the state keeps the noon altitude
        // exactly.
        calculator.setTime(0L);
        assertEquals(noon, Math.toDegrees(calculator.updateState(LONDON).position.latitude), 1e-9);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable != null
                && "gmt is NaN, skipped".equals(log.throwable.getMessage())));
    }

    @Test
    public void angleAndPolarDayAreComputedOncePerDay() {
        DaylightCalculator calculator = new DaylightCalculator();
        calculator.setTime(TimeUtils.timeOf(2026, 6, 21, 6, 0, 0));
        double angle = calculator.updateState(LONDON).angle;
        calculator.setTime(TimeUtils.timeOf(2026, 6, 21, 18, 0, 0));
        // 06:00 and 18:00 on the same day give an identical angle, so it is computed once per day.
        assertEquals(angle, calculator.updateState(LONDON).angle, 0.0);
        calculator.setTime(TimeUtils.timeOf(2026, 9, 21, 6, 0, 0));
        // A day three months later must give a different angle.
        assertNotEquals(angle, calculator.updateState(LONDON).angle, 1e-6);
    }

    @Test
    public void julianDateGivesModifiedJulianDateAndSiderealTime() {
        JulianDate date = new JulianDate(TimeUtils.timeOf(2000, 1, 1, 0, 0, 0));
        // Midnight on 2000-01-01 is MJD 51544, so computeJulianDate returns the modified Julian
        // date, and 51544.5 below is noon.
        assertEquals(51544.0, date.computeJulianDate(), 1e-9);
        // At J2000.0 (2000-01-01 12:00 UT) Greenwich mean sidereal time is 280.46 degrees.
        assertEquals(280.46, Math.toDegrees(JulianDate.companion.greenwichMeanSiderealTime(51544.5)), 0.01);
    }
}
