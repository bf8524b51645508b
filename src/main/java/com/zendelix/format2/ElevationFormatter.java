/*
 * Formats heights and precipitation depths through one reused units2 DistanceFormatter by pairing
 * each input with a distance type: ALTITUDE for elevation, DEPTH_OF_SNOW and DEPTH_OF_RAINFALL for
 * the others. Each method sets the number first, then the type, then any style, and formats. The
 * unit-only methods pass zero with UNIT_ONLY so only the unit label comes back, which
 * CompositeFormatter places after a dash.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.format.NumberFormatter;
import com.zendelix.units2.DisplayStyle;
import com.zendelix.units2.DistanceFormatter;
import com.zendelix.units2.DistanceType;
import com.zendelix.units2.MeasureFormatter;
import com.zendelix.units2.Measurement;
import com.zendelix.units2.UnitSystem;

import java.util.Locale;

public class ElevationFormatter {
    private DistanceFormatter formatter;

    ElevationFormatter(Context context, Locale locale, UnitSystem unitSystem) {
        formatter = new DistanceFormatter(context, locale, unitSystem);
    }

    public String format(double feet) {
        return formatWithStyle(feet, DisplayStyle.STANDARD);
    }

    public String formatWithStyle(double feet, DisplayStyle displayStyle) {
        return formatter.setDistance(feet)
                .setDistanceType(DistanceType.ALTITUDE)
                .withStyle(displayStyle)
                .format();
    }

    /**
     * Only max is shown; the comparison with min just selects integerPlusFormat or integerFormat.
     */
    public String formatRange(double min, double max) {
        NumberFormatter numberFormat;
        if (max >= min) {
            numberFormat = NumberFormatter.integerPlusFormat();
        } else {
            numberFormat = NumberFormatter.integerFormat();
        }
        return ((MeasureFormatter) formatter.setDistance(max)
                .setDistanceType(DistanceType.ALTITUDE)
                .withStyle(DisplayStyle.STANDARD))
                .format(numberFormat);
    }

    public String formatRangeValues(double min, double max) {
        // Gives the min value without a unit, a dash, then max with its unit; the joining uses the
        // default locale, not the one the formatter was built with.
        return String.format(Locale.getDefault(), "%s - %s", (formatWithStyle(min, DisplayStyle.VALUE_ONLY)), (format(max)));
    }

    public Measurement toValue(double feet) {
        return formatter.setDistance(feet)
                .setDistanceType(DistanceType.ALTITUDE)
                .getMeasurement();
    }

    public String formatUnit() {
        return formatter.setDistanceFromFeet(0.0)
                .setDistanceType(DistanceType.ALTITUDE)
                .withStyle(DisplayStyle.UNIT_ONLY)
                .format();
    }

    public String formatSnowDepth(float feet) {
        return formatter.setDistanceFromFeet(feet)
                .setDistanceType(DistanceType.DEPTH_OF_SNOW)
                .format();
    }

    public String formatSnowDepthUnit() {
        return formatter.setDistanceFromFeet(0.0)
                .setDistanceType(DistanceType.DEPTH_OF_SNOW)
                .withStyle(DisplayStyle.UNIT_ONLY)
                .format();
    }

    /**
     * The amount goes to setDistanceFromMeters, while the snow depth methods use
     * setDistanceFromFeet.
     */
    public String formatRainfall(float millimeters) {
        return formatter.setDistanceFromMeters(millimeters)
                .setDistanceType(DistanceType.DEPTH_OF_RAINFALL)
                .format();
    }

    public String formatRainfallUnit() {
        return formatter.setDistanceFromMeters(0.0)
                .setDistanceType(DistanceType.DEPTH_OF_RAINFALL)
                .withStyle(DisplayStyle.UNIT_ONLY)
                .format();
    }
}
