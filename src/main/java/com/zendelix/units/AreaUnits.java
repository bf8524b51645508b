/*
 * Converts square kilometres to square miles by dividing by the square of 1.609344, about 2.59;
 * for example, 2.59 km² gives roughly 1 mi².
 */
package com.zendelix.units;

public class AreaUnits {

	public double squareKilometersToSquareMiles(double squareKilometers) {
		return squareKilometers / Math.pow(UnitFactory.lengthUnits().milesToKilometers(1), 2);
	}

	public double toSquareMiles(double squareKilometers) {
		return squareKilometersToSquareMiles(squareKilometers);
	}
}
