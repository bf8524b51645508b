/*
 * Maps each area unit to its display MeasureUnit and wraps a converted input value in a
 * Measurement of that unit.
 */
package com.zendelix.units2;

import com.zendelix.units.UnitFactory;

public enum AreaUnit {

  SQUARE_KILOMETER(MeasureUnit.SQUARE_KILOMETER),
  SQUARE_MILE(MeasureUnit.SQUARE_MILE),
  ;

  private MeasureUnit unit;

  AreaUnit(MeasureUnit unit) {
    this.unit = unit;
  }

  public Measurement toMeasurement(double meters) {
    return Measurement.of(convert(meters), unit);
  }

  private double convert(double meters) {
    double result = meters;

    // SQUARE_KILOMETER returns the value unchanged; SQUARE_MILE delegates to UnitFactory's area
    // conversion.
    switch (this) {
      case SQUARE_KILOMETER:
        break;
      case SQUARE_MILE:
        result = UnitFactory.areaUnits().toSquareMiles(result);
        break;
    }

    return result;
  }

}
