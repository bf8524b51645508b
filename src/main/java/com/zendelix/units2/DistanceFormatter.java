/*
 * Formats a distance through chained setters. setDistance must come first: it stores the value and
 * resets the style, distance type and rounding step, and distanceType is null until then.
 * setDistanceType, setRoundingStep and withStyle may then override those settings. getMeasurement
 * takes the unit and scale-down mode from the DistanceType for the resolved unit system, converts
 * the distance into that unit, and lets LengthUnit round it and possibly scale it.
 */
package com.zendelix.units2;

import android.content.Context;

import com.zendelix.units.UnitFactory;

import java.util.Locale;

public class DistanceFormatter extends MeasureFormatter {

  private DistanceType distanceType;
  private double distance;
  private double roundingStep;

  public DistanceFormatter(Context context, Locale locale, UnitSystem unitSystem) {
    super(context, locale, unitSystem);
  }

  public DistanceFormatter setDistance(double distance) {
    this.distance = distance;
    resetStyle();
    return this;
  }

  public DistanceFormatter setDistanceFromMeters(double meters) {
    return setDistance(UnitFactory.lengthUnits().fromMeters(meters));
  }

  public DistanceFormatter setDistanceFromFeet(double feet) {
    return setDistance(UnitFactory.lengthUnits().fromFeet(feet));
  }

  public DistanceFormatter setDistanceFromYards(double yards) {
    return setDistance(UnitFactory.lengthUnits().fromYards(yards));
  }

  public DistanceFormatter setDistanceType(DistanceType distanceType) {
    this.distanceType = distanceType;
    return this;
  }

  public DistanceFormatter setRoundingStep(double roundingStep) {
    this.roundingStep = roundingStep;
    return this;
  }

  public DistanceFormatter withStyle(DisplayStyle displayStyle) {
    setDisplayStyle(displayStyle);
    return this;
  }

  @Override
  public Measurement getMeasurement() {
    LengthUnit lengthUnit = distanceType.getLengthUnit(getUnitSystem());
    return lengthUnit.toMeasurement(distanceType.getScaleDownMode(),
        lengthUnit.convertToUnit(distance), roundingStep);
  }

  @Override
  protected void resetStyle() {
    super.resetStyle();
    distanceType = DistanceType.SCALED_DISTANCE;
    // NaN means no step, so LengthUnit rounds the value only to decide whether to scale.
    roundingStep = Double.NaN;
  }
}
