/*
 * Picks the SpeedUnit for each kind of speed reading.
 */
package com.zendelix.units2;

public enum SpeedType {

	STANDARD,
	PACE,
	INVERSE_PACE,
	WIND;

	public SpeedUnit getSpeedUnit(UnitSystem unitSystem) {
		SpeedUnit result;
		// WIND always gives Beaufort; PACE, INVERSE_PACE and STANDARD give kilometer units for
		// METRIC and mile units for any other system.
		switch (this) {
			case PACE:
				result = unitSystem == UnitSystem.METRIC ? SpeedUnit.MINUTES_PER_KILOMETER : SpeedUnit.MINUTES_PER_MILE;
				break;
			case INVERSE_PACE:
				result = unitSystem == UnitSystem.METRIC ? SpeedUnit.KILOMETERS_PER_MINUTE : SpeedUnit.MILES_PER_MINUTE;
				break;
			case WIND:
				result = SpeedUnit.BEAUFORT;
				break;
			default:
				result = unitSystem == UnitSystem.METRIC ? SpeedUnit.KILOMETERS_PER_HOUR : SpeedUnit.MILES_PER_HOUR;
				break;
		}

		return result;
	}

}
