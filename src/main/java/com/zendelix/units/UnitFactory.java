/*
 * Hands out a fresh converter object on each call; the converters hold no fields. hours() and
 * getInstance return a TimeUnits variant whose toMillis reads its argument as hours. Only toMillis
 * changes in that variant, since no other TimeUnits method calls it.
 */
package com.zendelix.units;

public class UnitFactory {

	public static LengthUnits lengthUnits() {
		return new LengthUnits();
	}

	public static AreaUnits areaUnits() {
		return new AreaUnits();
	}

	public static TimeUnits timeUnits() {
		return new TimeUnits();
	}

	public static SpeedUnits speedUnits() {
		return new SpeedUnits();
	}

	public static TemperatureUnits temperatureUnits() {
		return new TemperatureUnits();
	}

	public static BinaryUnits binaryUnits() {
		return new BinaryUnits();
	}

	/**
	 * Time units whose toMillis takes hours.
	 */
	public static TimeUnits hours() {
		// With this override, toMillis(1.5) gives 5,400,000 ms instead of the base 1500.
		return new TimeUnits() {
			@Override
			public long toMillis(double hours) {
				return hoursToMillis(hours);
			}
		};
	}

	public static TimeUnits getInstance() {
		return hours();
	}
}
