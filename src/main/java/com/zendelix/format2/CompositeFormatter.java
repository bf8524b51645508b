/*
 * Combines elevation, speed and temperature formatting into short composite strings. The
 * constructor builds its three inner formatters through FormatterFactory, using one unit system
 * for elevation and speed and a separate one for temperature. The stored locale is used only to
 * join the pieces.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.units2.UnitSystem;

import java.util.Locale;

public class CompositeFormatter {

    private ElevationFormatter elevationFormatter;
    private SpeedFormatter speedFormatter;
    private ScalarFormatter scalarFormatter;
    private Locale locale;

    CompositeFormatter(Context context, Locale locale, UnitSystem unitSystem, UnitSystem tempUnitSystem) {
        this.locale = locale;
        elevationFormatter = FormatterFactory.of(context, locale).createElevationFormatter(unitSystem);
        speedFormatter = FormatterFactory.of(context, locale).createSpeedFormatter(unitSystem);
        scalarFormatter = FormatterFactory.of(context, locale).createScalarFormatter(tempUnitSystem);
    }

    /**
     * Integer.MIN_VALUE marks a missing temperature and yields an empty string.
     */
    public String formatScalar(int temperatureCelsius) {
        return (temperatureCelsius == Integer.MIN_VALUE) ? ""
                : scalarFormatter.format(temperatureCelsius);
    }

    public String formatElevation(float fallCm) {
        // A zero or negative amount prints a dash followed by only the rainfall unit instead of a
        // number.
        return (fallCm <= 0) ? String.format(locale, "- %s", elevationFormatter.formatRainfallUnit())
                : elevationFormatter.formatRainfall(fallCm);
    }

    public String formatElevationAndScalar(float fallCm, int temperatureCelsius) {
        // With no positive amount only the temperature appears, with no dash placeholder; 2.5 and
        // 10 give the rainfall text, a slash, then the temperature text.
        return (fallCm > 0) ? String.format(locale, "%s / %s", formatElevation(fallCm), formatScalar(temperatureCelsius))
                : String.format(locale, "%s", formatScalar(temperatureCelsius));
    }

    public String formatSpeedAndWind(int windSpeedKm) {
        return String.format(locale, "%s (%s)",
                speedFormatter.formatAlternate(windSpeedKm),
                speedFormatter.formatWind(windSpeedKm));
    }

    public String formatCompactElevation(float feet) {
        return (feet <= 0) ? String.format(locale, "- %s", elevationFormatter.formatUnit())
                : elevationFormatter.format(feet);
    }

    public String formatRainfall(float rainfall) {
        return (rainfall <= 0) ? String.format(locale, "- %s", elevationFormatter.formatSnowDepthUnit())
                : elevationFormatter.formatSnowDepth(rainfall);
    }
}
