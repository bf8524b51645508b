/*
 * Converts between milliseconds and seconds, minutes, hours, days or weeks. Conversions into
 * milliseconds multiply in double and round to the nearest long; conversions out of milliseconds
 * return fractional values. Several aliases map onto the same seconds-to-minutes division.
 */
package com.zendelix.units;

public class TimeUnits {

	public long secondsToMillis(double seconds) {
		// For example, 1.2345 s gives 1234.5 ms, which rounds to 1235.
		return Math.round(seconds * 1000);
	}

	public long minutesToMillis(double minutes) {
		return Math.round(minutes * 60000);
	}

	public long hoursToMillis(double hours) {
		return Math.round(hours * 3600000);
	}

	public long daysToMillis(double days) {
		return Math.round(days * 86400000);
	}

	public long weeksToMillis(double weeks) {
		return Math.round(weeks * 604800000);
	}

	public double millisToSeconds(long millis) {
		return millis / 1000d;
	}

	public float millisToSecondsFloat(long millis) {
		return (float) millisToSeconds(millis);
	}

	public int millisToIntSeconds(long millis) {
		// Rounds first and then narrows to int; for example, 2499 ms gives 2 and 2500 ms gives 3.
		return (int) millisToRoundedSeconds(millis);
	}

	public long millisToRoundedSeconds(long millis) {
		return Math.round(millisToSeconds(millis));
	}

	public double secondsToMinutesFraction(double seconds) {
		return seconds / (60);
	}

	public double millisToMinutes(double millis) {
		return millis / (60000);
	}

	public long toMillis(double seconds) {
		return secondsToMillis(seconds);
	}

	public double fromMillis(long millis) {
		// Returns minutes, not seconds; for example, 90,000 ms gives 1.5.
		return millisToMinutes(millis);
	}

	public double toMinutes(double seconds) {
		return secondsToMinutesFraction(seconds);
	}

	public double convert(double seconds) {
		return secondsToMinutesFraction(seconds);
	}

	public double convertDuration(double seconds) {
		return secondsToMinutesFraction(seconds);
	}

	public long timestampToMillis(float seconds) {
		return secondsToMillis(seconds);
	}

	public float millisToTimestamp(long millis) {
		return millisToSecondsFloat(millis);
	}

	/**
	 * Cached data older than this many hours is refreshed on Wi-Fi.
	 */
	public long wifiMaxAgeMillis(double hours) {
		// For example, 6 hours gives 21,600,000 ms.
		return hoursToMillis(hours);
	}

	/**
	 * Cached data older than this many days is refreshed on a mobile connection.
	 */
	public long mobileMaxAgeMillis(double days) {
		// For example, 2 days gives 172,800,000 ms.
		return daysToMillis(days);
	}

}
