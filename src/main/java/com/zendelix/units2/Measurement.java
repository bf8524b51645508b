/*
 * Pairs a number with its MeasureUnit, plus a flag that LengthUnit.toMeasurement sets when it
 * reports the larger unit.
 */
package com.zendelix.units2;

public final class Measurement {

  private double value;
  private MeasureUnit unit;
  private boolean scaled;

  private Measurement(double value, MeasureUnit unit) {
    this.value = value;
    this.unit = unit;
  }

  public static Measurement of(double value, MeasureUnit unit) {
    return new Measurement(value, unit);
  }

  public double getValue() {
    return value;
  }

  public MeasureUnit getUnit() {
    return unit;
  }

  /**
   * Mutates and returns this same instance, so it can chain after of().
   */
  public Measurement withScaled(boolean scaled) {
    this.scaled = scaled;
    return this;
  }

  public boolean isScaled() {
    return scaled;
  }

}
