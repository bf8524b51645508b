/*
 * Formats a speed: setSpeed stores the value and restores the STANDARD style and speed type, after
 * which setSpeedType may pick another type. getMeasurement maps the type and resolved unit system
 * to a SpeedUnit, which converts the value. speedType stays null until setSpeed runs, so that call
 * must come first.
 */
package com.zendelix.units2;

import android.content.Context;

import com.zendelix.units.UnitFactory;

import java.util.Locale;

public class SpeedFormatter extends MeasureFormatter {

  private SpeedType speedType;
  private double speed;

  public SpeedFormatter(Context context, Locale locale, UnitSystem unitSystem) {
    super(context, locale, unitSystem);
  }

  public SpeedFormatter setSpeed(double speed) {
    this.speed = speed;
    resetStyle();
    return this;
  }

  public SpeedFormatter setSpeedFromMetric(double metersPerSecond) {
    return setSpeed(UnitFactory.speedUnits().fromMetersPerSecond(metersPerSecond));
  }

  public SpeedFormatter setSpeedType(SpeedType speedType) {
    this.speedType = speedType;
    return this;
  }

  @Override
  public Measurement getMeasurement() {
    return speedType.getSpeedUnit(getUnitSystem()).toMeasurement(speed);
  }

  @Override
  protected void resetStyle() {
    super.resetStyle();
    speedType = SpeedType.STANDARD;
  }
}
