package com.zendelix.format;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MonthNames {

	/**
	 * The month is zero-based per Calendar. The day is set to the first of the month, so day
	 * overflow cannot roll the month (day 31 with February).
	 */
	public static String shortMonthName(int month) {
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);

		// "LLL" gives the standalone short month name in the default locale, not a passed-in one.
		return new SimpleDateFormat("LLL", Locale.getDefault()).format(calendar.getTime());
	}
}
