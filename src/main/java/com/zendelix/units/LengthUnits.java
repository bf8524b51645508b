/*
 * Converts lengths with meters as the hub: the from* methods return meters and the to* methods
 * take meters. The named pair methods hold the fixed factors 0.3048 m per foot, 0.0254 m per inch
 * and 1.609344 km per mile.
 */
package com.zendelix.units;

public class LengthUnits {

	public double millimetersToMeters(double value) {
		return value * 0.001;
	}

	public double centimetersToMeters(double value) {
		return value * 0.01;
	}

	public double kilometersToMeters(double value) {
		return value * 1000;
	}

	public double metersToMillimeters(double value) {
		// Dividing by 0.001 multiplies by 1000, so 1.2 m gives 1200 mm.
		return value / 0.001;
	}

	public double metersToCentimeters(double value) {
		return value / 0.01;
	}

	public double metersToInches(double value) {
		return value / 0.0254;
	}

	public double metersToFeet(double value) {
		return value / 0.3048;
	}

	public double feetToMeters(double value) {
		return value * 0.3048;
	}

	public double milesToKilometers(double value) {
		return value * 1.609344;
	}

	public double milesToMeters(double value) {
		return kilometersToMeters(milesToKilometers(value));
	}

	public double milesToFeet(double value) {
		return 5280 * value;
	}

	/**
	 * Meters are the base unit, so the value is returned unchanged.
	 */
	public double fromMeters(double meters) {
		return meters;
	}

	public double fromFeet(double feet) {
		return feetToMeters(feet);
	}

	public double fromYards(double yards) {
		// Three feet per yard, so 10 yards gives 30 ft, or 9.144 m.
		return feetToMeters(3 * yards);
	}

	public double toCentimeters(double meters) {
		return metersToCentimeters(meters);
	}

	public double toMillimeters(double meters) {
		return metersToMillimeters(meters);
	}

	public double toInches(double meters) {
		return metersToInches(meters);
	}

	public double toFeet(double meters) {
		return metersToFeet(meters);
	}

	/**
	 * The feet count from which a distance is shown in miles: a tenth of the given miles.
	 */
	public double scaleDownThreshold(double miles) {
		// For example, 1 mile is 5280 ft, so the threshold is 528 ft.
		return milesToFeet(miles) / 10;
	}
}
