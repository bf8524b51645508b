/*
 * Supplies locale-aware number formatters behind one format2(locale, value) call. Fixed printf
 * patterns go through String.format with the given locale. DecimalFormatter builds a
 * java.text.DecimalFormat pattern from its digit counts on every call. DurationFormatter reads the
 * value as fractional hours and prints hours:minutes. The locale is passed per call, so one
 * instance serves any locale.
 */
package com.zendelix.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class NumberFormatter {

	public abstract String format2(Locale locale, double value);

	public static NumberFormatter integerFormat() {
		// The "," flag adds locale grouping; for example, 12345.6 prints as "12,346" in an English
		// locale.
		return patternFormat("%,.0f");
	}

	public static NumberFormatter integerPlusFormat() {
		return patternFormat("%,.0f+");
	}

	public static NumberFormatter oneDecimalFormat() {
		return patternFormat("%,.1f");
	}

	public static NumberFormatter twoDecimalFormat() {
		return patternFormat("%,.2f");
	}

	public static NumberFormatter decimalFormat(int minFractionDigits, int maxFractionDigits) {
		return new DecimalFormatter(1, minFractionDigits, maxFractionDigits);
	}

	public static NumberFormatter twoDigitFormat() {
		// Pads to two digits after rounding; for example, 5 prints as "05".
		return patternFormat("%02.0f");
	}

	public static NumberFormatter intAndFractionFormat() {
		// Builds the pattern "#00.0": two forced integer digits and one decimal, so 5.25 prints as
		// "05.2" with round-half-even.
		return new DecimalFormatter(2, 1, 1);
	}

	public static NumberFormatter durationFormat() {
		return new DurationFormatter();
	}

	private static NumberFormatter patternFormat(String pattern) {
		return new PatternFormatter(pattern);
	}

	private static class PatternFormatter extends NumberFormatter {

		private final String pattern;

		PatternFormatter(String pattern) {
			this.pattern = pattern;
		}

		String getPattern() {
			return pattern;
		}

		@Override
		public String format2(Locale locale, double value) {
			return String.format(locale, getPattern(), value);
		}
	}

	private static class DecimalFormatter extends NumberFormatter {

		private int kind;

		private int minFractionDigits;

		private int maxFractionDigits;

		DecimalFormatter(int kind, int minFractionDigits, int maxFractionDigits) {
			this.kind = kind;

			this.minFractionDigits = minFractionDigits;
			this.maxFractionDigits = maxFractionDigits;
		}

		@Override
		public String format2(Locale locale, double value) {
			// kind sets how many '0' integer digits follow '#'; the fraction gets min '0's and
			// then (max - min) '#'s. For example, (1, 6, 6) gives "#0.000000", and (1, 1, 3) gives
			// "#0.0##".
			String pattern = repeat(repeat(append(repeat("#", "0", kind), "."), "0", minFractionDigits), "#", maxFractionDigits - minFractionDigits);

			return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale)).format(value);
		}

		private String repeat(String pattern, String token, int times) {
			String result = pattern;

			// A zero or negative count appends nothing, so a max below min adds no optional
			// digits.
			while (times > 0) {
				result = append(result, token);
				times--;
			}

			return result;
		}

		private String append(String pattern, String token) {
			return pattern.concat(token);
		}
	}

	private static class DurationFormatter extends PatternFormatter {

		DurationFormatter() {
			super("%01d:%02d");
		}

		@Override
		public String format2(Locale locale, double value) {
			// The value is in hours: the cast truncates to whole hours and the fraction becomes
			// rounded minutes; for example, 1.75 gives 1 and 45, printed as "1:45".
			int hours = value == 0d ? 0 : (int) value;
			double remainder = value - hours;
			int minutes = value == 0d ? 0 : (int) Math.round(remainder * 60);

			return String.format(locale, getPattern(), hours, minutes);
		}
	}
}
