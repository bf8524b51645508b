/*
 * Pairs each display unit with a unit symbol, a default NumberFormatter and a
 * NavigationInstruction, and renders a value in one of the DisplayStyle forms. format picks the
 * form: the number alone, the unit label alone, an accessibility phrase, a routing instruction,
 * or, for STANDARD, the label built around the formatted number.
 */
package com.zendelix.units2;

import android.content.Context;

import com.zendelix.format.MeasurementUnit;
import com.zendelix.format.NavigationInstruction;
import com.zendelix.format.NumberFormatter;

import java.util.Locale;

public enum MeasureUnit {
  /**
   * Each unit names its default number formatter here; the shorter format overload uses it unless
   * a caller passes another.
   */
  MILLIMETER(MeasurementUnit.MILLIMETER, NumberFormatter.oneDecimalFormat()),
  CENTIMETER(MeasurementUnit.CENTIMETER, NumberFormatter.oneDecimalFormat()),
  METER(MeasurementUnit.METER, NumberFormatter.integerFormat(), NavigationInstruction.metersInstruction()),
  KILOMETER(MeasurementUnit.KILOMETER, NumberFormatter.oneDecimalFormat(), NavigationInstruction.kilometersInstruction()),
  SQUARE_KILOMETER(MeasurementUnit.SQUARE_KILOMETER, NumberFormatter.twoDecimalFormat()),
  KILOMETERS_PER_HOUR(MeasurementUnit.KILOMETERS_PER_HOUR, NumberFormatter.oneDecimalFormat()),
  MINUTES_PER_KILOMETER(MeasurementUnit.MINUTES_PER_KILOMETER, NumberFormatter.durationFormat()),
  METERS_PER_MINUTE(MeasurementUnit.METERS_PER_MINUTE, NumberFormatter.integerFormat()),
  KILOMETERS_PER_MINUTE(MeasurementUnit.KILOMETERS_PER_MINUTE, NumberFormatter.twoDecimalFormat()),

  INCH(MeasurementUnit.INCH, NumberFormatter.twoDecimalFormat()),
  FOOT(MeasurementUnit.FOOT, NumberFormatter.integerFormat(), NavigationInstruction.feetInstruction()),
  MILE(MeasurementUnit.MILE, NumberFormatter.oneDecimalFormat(), NavigationInstruction.milesInstruction()),
  SQUARE_MILE(MeasurementUnit.SQUARE_MILE, NumberFormatter.twoDecimalFormat()),
  MILES_PER_HOUR(MeasurementUnit.MILES_PER_HOUR, NumberFormatter.oneDecimalFormat()),
  MINUTES_PER_MILE(MeasurementUnit.MINUTES_PER_MILE, NumberFormatter.durationFormat()),
  FEET_PER_MINUTE(MeasurementUnit.FEET_PER_MINUTE, NumberFormatter.integerFormat()),
  MILES_PER_MINUTE(MeasurementUnit.MILES_PER_MINUTE, NumberFormatter.twoDecimalFormat()),

  BEAUFORT(MeasurementUnit.BEAUFORT, NumberFormatter.integerFormat()),

  DEGREE_CELSIUS(MeasurementUnit.DEGREE_CELSIUS, NumberFormatter.integerFormat()),
  DEGREE_FAHRENHEIT(MeasurementUnit.DEGREE_FAHRENHEIT, NumberFormatter.integerFormat()),
  ;

  private final MeasurementUnit symbol;
  private final NumberFormatter formatter;
  /**
   * Source of routing-instruction text; units built with the two-argument constructor get
   * NavigationInstruction.noInstruction().
   */
  private final NavigationInstruction pluralFormatter;

  MeasureUnit(MeasurementUnit symbol, NumberFormatter formatter) {
    this(symbol, formatter, NavigationInstruction.noInstruction());
  }

  MeasureUnit(MeasurementUnit symbol, NumberFormatter formatter, NavigationInstruction pluralFormatter) {
    this.symbol = symbol;
    this.formatter = formatter;
    this.pluralFormatter = pluralFormatter;
  }

  public String format(Context context, Locale locale, DisplayStyle displayStyle, double value) {
    // Convenience form that uses this unit's own default formatter.
    return format(context, locale, displayStyle, formatter, value);
  }

  /**
   * STANDARD, the only style without a case, falls through to getLabel with the formatted number.
   */
  public String format(Context context, Locale locale, DisplayStyle displayStyle, NumberFormatter numberFormatter, double value) {
    switch (displayStyle) {
      case VALUE_ONLY:
        return formatValue(locale, numberFormatter, value);
      case UNIT_ONLY:
        // Builds the label with an empty string for the value, then trims leading and trailing
        // whitespace from the result.
        return getLabel(context, "").trim();
      case AS_ACCESSIBILITY_LABEL:
        // Both the raw double and its formatted text are passed on to the symbol or instruction
        // object.
        return formatAccessibility(context, value, formatValue(locale, numberFormatter, value));
      case AS_ROUTING_INSTRUCTION:
        return formatRoutingInstruction(context, value, formatValue(locale, numberFormatter, value));
    }
    return getLabel(context, formatValue(locale, numberFormatter, value));
  }

  public String getLabel(Context context, String value) {
    // The STANDARD and UNIT_ONLY outputs both come from the symbol's format with the given value
    // string.
    return symbol.format(context, value);
  }

  private String formatValue(Locale locale, NumberFormatter numberFormatter, double value) {
    return numberFormatter.format2(locale, value);
  }

  private String formatAccessibility(Context context, double value, String formattedValue) {
    // Accessibility text comes from the MeasurementUnit symbol, not from the instruction object.
    return symbol.formatQuantity(context, value, formattedValue);
  }

  private String formatRoutingInstruction(Context context, double value, String formattedValue) {
    // Uses the instruction object chosen at construction, so units built without one use
    // noInstruction().
    return pluralFormatter.instruction(context, value, formattedValue);
  }

}
