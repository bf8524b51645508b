/*
 * Unit system choices, where DEFAULT defers to the locale.
 */
package com.zendelix.units2;

import java.util.Locale;

public enum UnitSystem {

  METRIC,
  IMPERIAL,
  NAUTICAL,
  DEFAULT;

  static UnitSystem fromLocale(Locale locale) {
    // Country codes US, LR and MM map to IMPERIAL; any other country code maps to METRIC.
    switch (locale.getCountry()) {
      case "US":
      case "LR":
      case "MM":
        return IMPERIAL;
      default:
        return METRIC;
    }
  }

  public UnitSystem resolve(Locale locale) {
    UnitSystem result = this;
    // Only DEFAULT is replaced; the other three systems pass through unchanged.
    switch (this) {
      case DEFAULT:
        result = fromLocale(locale);
        break;
    }
    return result;
  }

}
