/*
 * Checks MoonPhase in plain JUnit against known instants in UTC. It covers the Julian date of the
 * J2000.0 epoch, and the lit percentage, phase index and age text at a new moon, a full moon and a
 * last quarter.
 */
package org.telnelin.bipolarmoodtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class MoonPhaseTest {

	private static Calendar utc(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear zeroes seconds and milliseconds; the month is 1-based here and shifted to
		// Calendar's 0-based months.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal;
	}

	@Test
	public void julianDate() {
		assertEquals(2451545.0, MoonPhase.calendarToJD(utc(2000, 1, 1, 12, 0)), 1e-9);
	}

	@Test
	public void knownMoons() {
		MoonPhase newMoon = new MoonPhase(utc(2000, 1, 6, 18, 14));
		double illuminated = newMoon.getPhase();
		assertTrue(illuminated > -0.5 && illuminated < 0.5);
		assertEquals(0, newMoon.getPhaseIndex());
		// A new moon's age may fall just before or just after the cycle wraps, so either 0 or 29
		// days passes.
		assertTrue(newMoon.getMoonAgeAsDays(), newMoon.getMoonAgeAsDays().matches("(0|29) days, \\d+ hours?, \\d+ minutes?"));

		MoonPhase fullMoon = new MoonPhase(utc(2000, 1, 21, 4, 40));
		assertTrue(fullMoon.getPhase() > 99.5);
		assertEquals(4, fullMoon.getPhaseIndex());
		assertTrue(fullMoon.getMoonAgeAsDays(), fullMoon.getMoonAgeAsDays().startsWith("14 days, "));

		// waning: last quarter
		MoonPhase lastQuarter = new MoonPhase(utc(2000, 1, 28, 7, 57));
		assertEquals(-50, lastQuarter.getPhase(), 3);
		assertEquals(6, lastQuarter.getPhaseIndex());

		// September's days before the month: the full moon of 2025-09-07
		assertEquals(4, new MoonPhase(utc(2025, 9, 7, 18, 9)).getPhaseIndex());
	}
}
