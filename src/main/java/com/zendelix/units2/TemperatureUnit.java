/*
 * Maps Celsius and Fahrenheit to display units and wraps a converted input value in a Measurement
 * of the chosen one.
 */
package com.zendelix.units2;

import com.zendelix.units.UnitFactory;

public enum TemperatureUnit {

  DEGREE_CELSIUS(MeasureUnit.DEGREE_CELSIUS),
  DEGREE_FAHRENHEIT(MeasureUnit.DEGREE_FAHRENHEIT),
  ;

  private MeasureUnit unit;

  TemperatureUnit(MeasureUnit unit) {
    this.unit = unit;
  }

  public Measurement toMeasurement(double celsius) {
    return Measurement.of(convert(celsius), unit);
  }

  private double convert(double celsius) {
    double result = celsius;

    // Celsius returns the input unchanged; Fahrenheit delegates to UnitFactory.temperatureUnits().
    switch (this) {
      case DEGREE_CELSIUS:
        break;
      case DEGREE_FAHRENHEIT:
        result = UnitFactory.temperatureUnits().toFahrenheit(result);
        break;
    }

    return result;
  }

}
