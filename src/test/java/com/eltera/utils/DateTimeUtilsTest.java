/*
 * Pins the DateTimeUtils outputs that the schedule rows and device time use: 12-hour times, labels
 * for seven-digit weekday masks, a conversion of date fields to Unix seconds, and the default time
 * zone's offset.
 */
package com.eltera.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The conversions the schedule rows and the device time rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

	@Test
	public void twentyFourHourTimesShowInTwelveHourForm() {
		// Hour 00 becomes 12 AM and hour 12 stays 12 PM; the minutes pass through unchanged.
		assertEquals("12:05 AM", DateTimeUtils.hoursTo12hours("00:05"));
		assertEquals("12:00 PM", DateTimeUtils.hoursTo12hours("12:00"));
		assertEquals("06:05 PM", DateTimeUtils.hoursTo12hours("18:05"));
	}

	@Test
	public void weekdayMasksGetTheirLabels() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("Weekdays", DateTimeUtils.getWeekdayFormat(c, "1111100"));
		assertEquals("Weekends", DateTimeUtils.getWeekdayFormat(c, "0000011"));
		assertEquals("Every day", DateTimeUtils.getWeekdayFormat(c, "1111111"));
		// The mask starts on Monday: 1010001 gives Mon, Wed and Sun, each name followed by a
		// space.
		assertEquals("Mon Wed Sun ", DateTimeUtils.getWeekdayFormat(c, "1010001"));
	}

	@Test
	public void dateAndOffsetFormats() {
		assertEquals(1704164645L, DateTimeUtils.stringDateToUnixTimestamp("2024", "01", "02", "03", "04", "05",
				TimeZone.getTimeZone("UTC")));
		// The default zone is restored in finally so that later tests keep their own zone.
		TimeZone before = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
			assertEquals("-05", DateTimeUtils.getCurrentTimezoneOffset());
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
