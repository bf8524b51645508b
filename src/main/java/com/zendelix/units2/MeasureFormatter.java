/*
 * Base for the formatters. It holds the context, locale, resolved unit system and display style,
 * and turns the subclass's Measurement into text through that Measurement's MeasureUnit.
 * Subclasses supply getMeasurement and call resetStyle whenever a new value is set.
 */
package com.zendelix.units2;

import android.content.Context;

import com.zendelix.format.NumberFormatter;

import java.util.Locale;

public abstract class MeasureFormatter {

  private UnitSystem unitSystem;

  private Context context;
  private Locale locale;
  private DisplayStyle displayStyle;

  protected MeasureFormatter(Context context, Locale locale, UnitSystem unitSystem) {
    this.context = context;
    this.locale = locale;
    // DEFAULT is replaced by the system implied by the locale's country, so subclasses see only
    // METRIC, IMPERIAL or NAUTICAL.
    this.unitSystem = unitSystem.resolve(this.locale);
  }

  protected UnitSystem getUnitSystem() {
    return unitSystem;
  }

  protected void setDisplayStyle(DisplayStyle displayStyle) {
    this.displayStyle = displayStyle;
  }

  protected void resetStyle() {
    this.displayStyle = DisplayStyle.STANDARD;
  }

  public String format() {
    final Measurement measurement = getMeasurement();
    return measurement.getUnit().format(context, locale, displayStyle, measurement.getValue());
  }

  public String format(NumberFormatter formatter) {
    final Measurement measurement = getMeasurement();
    return measurement.getUnit().format(context, locale, displayStyle, formatter, measurement.getValue());
  }

  public abstract Measurement getMeasurement();

}
