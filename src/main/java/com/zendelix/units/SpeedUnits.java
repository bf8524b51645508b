/*
 * Converts speeds with km/h as the hub: fromMetersPerSecond yields km/h, and the to* methods take
 * km/h. The results are mph, pace in minutes per unit distance, per-minute rates or a Beaufort
 * force. Pace methods return 0 for zero or negative speeds instead of dividing.
 */
package com.zendelix.units;

public class SpeedUnits {

	public double metersPerSecondToKilometersPerHour(double value) {
		return value * 3.6d;
	}

	public double kilometersPerHourToMetersPerSecond(double value) {
		return value / 3.6d;
	}

	public double kilometersPerHourToMilesPerHour(double value) {
		return value / UnitFactory.lengthUnits().milesToKilometers(1);
	}

	public double kilometersPerHourToMinutesPerKilometer(double value) {
		// For example, 12 km/h gives 60 / 12 = 5 minutes per kilometre.
		return (value > 0 ? 60d / value : 0);
	}

	public double milesPerHourToMinutesPerMile(double value) {
		// The input is treated as km/h and converted to mph first; for example, 16.09344 gives 10
		// mph and so 6 minutes per mile.
		return (value > 0 ? 60d / kilometersPerHourToMilesPerHour(value) : 0);
	}

	public double fromMetersPerSecond(double metersPerSecond) {
		return metersPerSecondToKilometersPerHour(metersPerSecond);
	}

	public double toMilesPerHour(double kilometersPerHour) {
		return kilometersPerHourToMilesPerHour(kilometersPerHour);
	}

	public double toMinutesPerKilometer(double kilometersPerHour) {
		return kilometersPerHourToMinutesPerKilometer(kilometersPerHour);
	}

	public double toMinutesPerMile(double kilometersPerHour) {
		return milesPerHourToMinutesPerMile(kilometersPerHour);
	}

	public double toKilometersPerMinute(double kilometersPerHour) {
		// Dividing km/h by 60 gives kilometres per minute; for example, 30 km/h gives 0.5.
		return secondsToMinutes(kilometersPerHour);
	}

	public double toMilesPerMinute(double kilometersPerHour) {
		// The called method turns km/h into mph and divides by 60, so the result is miles per
		// minute.
		return milesPerHourToMinutesPerKilometer(kilometersPerHour);
	}

	public double toBeaufort(double kilometersPerHour) {
		return beaufortScale(kilometersPerHour);
	}

	public double secondsToMinutes(double value) {
		return value / 60d;
	}

	public double milesPerHourToMinutesPerKilometer(double value) {
		return kilometersPerHourToMilesPerHour(value) / 60d;
	}

	public int beaufortScale(double value) {
		double metersPerSecond = kilometersPerHourToMetersPerSecond(value);

		// Speeds are compared in m/s against ascending upper bounds, and the first bound that is
		// not reached sets the force. For example, 36 km/h is 10 m/s, which is below 10.8, so the
		// force is 5. Anything at 32.7 m/s or above is 12.
		return (metersPerSecond < 0.3 ? 0 :
				(metersPerSecond < 1.6 ? 1 :
				(metersPerSecond < 3.4 ? 2 :
				(metersPerSecond < 5.5 ? 3 :
				(metersPerSecond < 8.0 ? 4 :
				(metersPerSecond < 10.8 ? 5 :
				(metersPerSecond < 13.9 ? 6 :
				(metersPerSecond < 17.2 ? 7 :
				(metersPerSecond < 20.8 ? 8 :
				(metersPerSecond < 24.5 ? 9 :
				(metersPerSecond < 28.5 ? 10 :
				(metersPerSecond < 32.7 ? 11 :
				12))))))))))));
	}
}
