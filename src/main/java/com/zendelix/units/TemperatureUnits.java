/*
 * Converts Celsius to Fahrenheit as 32 + 1.8 × C; for example, 100 °C gives 212 °F.
 */
package com.zendelix.units;

public class TemperatureUnits {

	public double celsiusToFahrenheit(double celsius) {
		return 32 + (celsius * 1.8);
	}

	public double toFahrenheit(double celsius) {
		return celsiusToFahrenheit(celsius);
	}
}
