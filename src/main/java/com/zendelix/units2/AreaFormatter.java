/*
 * Formats an area: getMeasurement picks square kilometers or square miles from the resolved unit
 * system and converts the stored value, and MeasureFormatter renders the result.
 */
package com.zendelix.units2;

import android.content.Context;

import java.util.Locale;

public class AreaFormatter extends MeasureFormatter {

  private double area;

  public AreaFormatter(Context context, Locale locale, UnitSystem unitSystem) {
    super(context, locale, unitSystem);
  }

  public AreaFormatter setArea(double area) {
    this.area = area;
    resetStyle();
    return this;
  }

  @Override
  public Measurement getMeasurement() {
    return AreaUnitSelector.REGION.getAreaUnit(getUnitSystem()).toMeasurement(area);
  }

}
