/*
 * Selects Celsius for METRIC and Fahrenheit for every other unit system, including NAUTICAL.
 */
package com.zendelix.units2;

public enum TemperatureUnitSelector {

  TEMPERATURE;

  public TemperatureUnit getTemperatureUnit(UnitSystem unitSystem) {
    switch (this) {
      case TEMPERATURE:
        return unitSystem == UnitSystem.METRIC ? TemperatureUnit.DEGREE_CELSIUS : TemperatureUnit.DEGREE_FAHRENHEIT;
    }
    return null;
  }

}
