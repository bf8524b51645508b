/*
 * Maps each speed unit to its display MeasureUnit and converts an input value before wrapping it
 * in a Measurement.
 */
package com.zendelix.units2;

import com.zendelix.units.UnitFactory;

public enum SpeedUnit {
  KILOMETERS_PER_HOUR(MeasureUnit.KILOMETERS_PER_HOUR),
  MILES_PER_HOUR(MeasureUnit.MILES_PER_HOUR),
  MINUTES_PER_KILOMETER(MeasureUnit.MINUTES_PER_KILOMETER),
  MINUTES_PER_MILE(MeasureUnit.MINUTES_PER_MILE),
  KILOMETERS_PER_MINUTE(MeasureUnit.KILOMETERS_PER_MINUTE),
  MILES_PER_MINUTE(MeasureUnit.MILES_PER_MINUTE),

  BEAUFORT(MeasureUnit.BEAUFORT);

  /**
   * Display unit whose symbol and formatter render the converted number.
   */
  private MeasureUnit unit;

  SpeedUnit(MeasureUnit unit) {
    this.unit = unit;
  }

  public Measurement toMeasurement(double metersPerSecond) {
    return Measurement.of(convert(metersPerSecond), unit);
  }

  private double convert(double metersPerSecond) {
    double result = metersPerSecond;

    // KILOMETERS_PER_HOUR passes the value through unchanged; every other unit delegates to the
    // matching UnitFactory.speedUnits() conversion.
    switch (this) {
      case KILOMETERS_PER_HOUR:
        break;
      case MILES_PER_HOUR:
        result = UnitFactory.speedUnits().toMilesPerHour(result);
        break;
      case MINUTES_PER_KILOMETER:
        result = UnitFactory.speedUnits().toMinutesPerKilometer(result);
        break;
      case MINUTES_PER_MILE:
        result = UnitFactory.speedUnits().toMinutesPerMile(result);
        break;
      case KILOMETERS_PER_MINUTE:
        result = UnitFactory.speedUnits().toKilometersPerMinute(result);
        break;
      case MILES_PER_MINUTE:
        result = UnitFactory.speedUnits().toMilesPerMinute(result);
        break;
      // Beaufort does not depend on the unit system; SpeedType.WIND selects it for metric and
      // every other system.
      case BEAUFORT:
        result = UnitFactory.speedUnits().toBeaufort(result);
        break;
    }

    return result;
  }
}
