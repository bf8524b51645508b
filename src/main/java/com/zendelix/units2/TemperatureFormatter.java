/*
 * Formats a temperature: getMeasurement picks Celsius for METRIC or Fahrenheit otherwise through
 * TemperatureUnitSelector and converts the stored value; each setTemperature call restores the
 * STANDARD style.
 */
package com.zendelix.units2;

import android.content.Context;

import java.util.Locale;

public class TemperatureFormatter extends MeasureFormatter {

	private double temperature;

	public TemperatureFormatter(Context context, Locale locale, UnitSystem unitSystem) {
		super(context, locale, unitSystem);
	}

	public TemperatureFormatter setTemperature(double temperature) {
		this.temperature = temperature;
		resetStyle();
		return this;
	}

	@Override
	public Measurement getMeasurement() {
		return TemperatureUnitSelector.TEMPERATURE.getTemperatureUnit(getUnitSystem()).toMeasurement(temperature);
	}

}
