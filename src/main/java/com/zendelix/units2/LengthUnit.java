/*
 * Describes each small length unit, the larger unit it can scale to, and how many small units make
 * one larger unit. convertToUnit changes a value into this unit; toMeasurement rounds it,
 * optionally snaps it to a step, and uses shouldScaleDown to choose which unit to report.
 */
package com.zendelix.units2;

import com.zendelix.units.UnitFactory;

public enum LengthUnit {
  MILLIMETER(1000, MeasureUnit.MILLIMETER, MeasureUnit.METER),
  CENTIMETER(100, MeasureUnit.CENTIMETER, MeasureUnit.METER),
  METER(1000, MeasureUnit.METER, MeasureUnit.KILOMETER),

  INCH(12, MeasureUnit.INCH, MeasureUnit.FOOT),
  FOOT(5280, MeasureUnit.FOOT, MeasureUnit.MILE),
  ;

  private final MeasureUnit baseUnit, nextUnit;
  /**
   * Number of base units per next unit, such as 5280 feet per mile; scaled values are divided by
   * it.
   */
  private final double factor;

  LengthUnit(double factor, MeasureUnit baseUnit, MeasureUnit nextUnit) {
    this.factor = factor;
    this.baseUnit = baseUnit;
    this.nextUnit = nextUnit;
  }

  public double convertToUnit(double meters) {
    double result = meters;

    switch (this) {
      case METER:
        break;
      case CENTIMETER:
        result = UnitFactory.lengthUnits().toCentimeters(result);
        break;
      case MILLIMETER:
        result = UnitFactory.lengthUnits().toMillimeters(result);
        break;
      case INCH:
        result = UnitFactory.lengthUnits().toInches(result);
        break;
      case FOOT:
        result = UnitFactory.lengthUnits().toFeet(result);
        break;
    }

    return result;
  }

  public Measurement toMeasurement(ScaleDownMode scaleDownMode, double value, double roundingStep) {
    double roundedValue = Math.round(value);
    if (!Double.isNaN(roundingStep)) {
      // snap to the nearest multiple of the rounding step
      double leftover = roundedValue % roundingStep;
      // With step 50, 137 leaves 37, which is at least 25, so it rises to 150; 112 leaves 12 and
      // drops to 100.
      if (leftover >= (roundingStep / 2.0)) {
        roundedValue += roundingStep - leftover;
      } else {
        roundedValue -= leftover;
      }
      // Without a step, the shown value stays unrounded, but the rounded value still decides
      // scaling.
      value = roundedValue;
    }

    if (shouldScaleDown(scaleDownMode, roundedValue)) {
      return Measurement.of(value / factor, nextUnit).withScaled(true);
    } else {
      return Measurement.of(value, baseUnit).withScaled(false);
    }
  }

  private boolean shouldScaleDown(ScaleDownMode scaleDownMode, double value) {
    switch (scaleDownMode) {
      case NEVER_SCALE_DOWN:
        return false;
      case ALWAYS_SCALE_DOWN:
        return true;
      case MAP_SCALE:
        return value >= 10.0 * factor;
      case SCALE_DOWN_WHEN_NECESSARY:
        if (this == FOOT) {
          return value >= UnitFactory.lengthUnits().scaleDownThreshold(1.0);
        } else {
          // For example, METER with 999.6 rounds to 1000, reaches the factor, and is reported as
          // 0.9996 kilometers.
          return value >= factor;
        }
    }
    return false;
  }

}
