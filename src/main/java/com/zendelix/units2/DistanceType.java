/*
 * Maps each kind of length reading to a display unit and a scale-down rule.
 */
package com.zendelix.units2;

public enum DistanceType {
  LONG_DISTANCE,
  SHORT_DISTANCE,
  SCALED_DISTANCE,
  MAP_SCALE,

  ALTITUDE,
  DEPTH_OF_RAINFALL,
  DEPTH_OF_SNOW;

  public LengthUnit getLengthUnit(UnitSystem unitSystem) {
    LengthUnit result;
    // Under METRIC, rainfall gets millimeters, snow gets centimeters and all other types get
    // meters; any other system gets inches for both depths and feet for the rest.
    switch (this) {
      case DEPTH_OF_RAINFALL:
        result = unitSystem == UnitSystem.METRIC ? LengthUnit.MILLIMETER : LengthUnit.INCH;
        break;
      case DEPTH_OF_SNOW:
        result = unitSystem == UnitSystem.METRIC ? LengthUnit.CENTIMETER : LengthUnit.INCH;
        break;
      default:
        result = unitSystem == UnitSystem.METRIC ? LengthUnit.METER : LengthUnit.FOOT;
        break;
    }

    return result;
  }

  public ScaleDownMode getScaleDownMode() {
    ScaleDownMode result;
    // Only LONG_DISTANCE, SCALED_DISTANCE and MAP_SCALE may switch to the larger unit; the
    // remaining four types never scale down.
    switch (this) {
      case LONG_DISTANCE:
        result = ScaleDownMode.ALWAYS_SCALE_DOWN;
        break;
      case SCALED_DISTANCE:
        result = ScaleDownMode.SCALE_DOWN_WHEN_NECESSARY;
        break;
      case MAP_SCALE:
        result = ScaleDownMode.MAP_SCALE;
        break;
      default:
        result = ScaleDownMode.NEVER_SCALE_DOWN;
        break;
    }
    return result;
  }

}
