/*
 * Turns a byte count into one localized size label, choosing bytes, kilobytes, megabytes or
 * gigabytes by dividing in steps of 1024 and printing the scaled value with one decimal. The first
 * label is cached in text. Each append(long) call adds " / " and another size to that cached
 * label, so repeated calls build up one combined string.
 */
package com.zendelix.format;

import android.content.Context;

import com.zendelix.res.AppResources.StringIds;
import com.zendelix.units.UnitFactory;

import java.util.Locale;

public class ByteSizeFormatter {

	private Locale locale;

	private Context context;

	private long bytes;

	private NumberFormatter numberFormat;

	/**
	 * Null until format first runs; after that, append concatenates onto it in place.
	 */
	private String text;

	private ByteSizeFormatter(Context context, Locale locale, long bytes) {
		this.context = context;
		this.locale = locale;
		this.bytes = bytes;
		numberFormat = NumberFormatter.oneDecimalFormat();
	}

	public static ByteSizeFormatter create(Context context, Locale currentLocale, long bytes) {
		return new ByteSizeFormatter(context, currentLocale, bytes);
	}

	/**
	 * Formats the main size first, because the private append concatenates onto text and would
	 * fail while it is still null.
	 */
	public ByteSizeFormatter append(long bytes) {
		if (text == null) {
			format();
		}
		return append(" / ").append(formatSize(bytes));
	}

	public String format() {
		if (text == null) {
			text = formatSize(bytes);
		}
		return text;
	}

	private String formatSize(long bytes) {
		TextBuilder builder;
		// Each branch applies only while the value is below 1024 of the next larger unit. For
		// example, 1,572,864 bytes is 1536 KB, which is 1.5 MB and prints as "1.5". Counts under
		// 1024 bytes print as whole numbers without the one-decimal format.
		if (bytes < UnitFactory.binaryUnits().kilobytesToBytes(1)) {
			builder = TextBuilder.of(context, StringIds.unit_byte)
					.withValue(Long.toString(bytes));
		} else {
			double kb = UnitFactory.binaryUnits().bytesToKilobytes(bytes);
			if (kb < UnitFactory.binaryUnits().megabytesToKilobytes(1)) {
				builder = TextBuilder.of(context, StringIds.unit_kilo_byte)
						.withValue(numberFormat.format2(locale, kb));
			} else {
				double mb = UnitFactory.binaryUnits().kilobytesToMegabytes(kb);
				if (mb < UnitFactory.binaryUnits().gigabytesToMegabytes(1)) {
					builder = TextBuilder.of(context, StringIds.unit_mega_byte)
							.withValue(numberFormat.format2(locale, mb));
				} else {
					// Gigabytes is the largest unit, so every size of at least 1024 MB lands here,
					// however large.
					double gb = UnitFactory.binaryUnits().megabytesToGigabytes(mb);
					builder = TextBuilder.of(context, StringIds.unit_giga_byte)
							.withValue(numberFormat.format2(locale, gb));
				}
			}
		}
		return builder.build();
	}

	private ByteSizeFormatter append(String s) {
		text = text.concat(s);
		return this;
	}
}
