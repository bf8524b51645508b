/*
 * Formats distances through a units2 DistanceFormatter. Each method chooses which setter receives
 * the number, which distance type applies, and whether text or a Measurement comes back.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.format.NumberFormatter;
import com.zendelix.units2.DisplayStyle;
import com.zendelix.units2.DistanceType;
import com.zendelix.units2.MeasureFormatter;
import com.zendelix.units2.Measurement;
import com.zendelix.units2.UnitSystem;

import java.util.Locale;

/**
 * All methods share one inner formatter; setting the distance resets its type and style, so no
 * call carries them over to the next.
 */
public class DistanceFormatter {

    private com.zendelix.units2.DistanceFormatter formatter;

    DistanceFormatter(Context context, Locale locale, UnitSystem unitSystem) {
        formatter = new com.zendelix.units2.DistanceFormatter(context, locale, unitSystem);
    }

    public String format(double meters) {
        return formatWithStyle(meters, DisplayStyle.STANDARD);
    }

    /**
     * Only max is formatted, and min just picks the number format: integerPlusFormat when max is
     * at least min, integerFormat otherwise. So (3, 10) and (10, 10) take the first and (10, 3)
     * the second. The chain is cast to MeasureFormatter to call its format that takes a
     * NumberFormatter.
     */
    public String formatRange(double min, double max) {
        NumberFormatter numberFormat;
        if (max >= min) {
            numberFormat = NumberFormatter.integerPlusFormat();
        } else {
            numberFormat = NumberFormatter.integerFormat();
        }
        return ((MeasureFormatter) formatter.setDistanceFromMeters(max)
                .withStyle(DisplayStyle.STANDARD)
                .setDistanceType(DistanceType.LONG_DISTANCE))
                .format(numberFormat);
    }

    /**
     * Returns the Measurement instead of a string, with no display style set.
     */
    public Measurement formatValue(double meters, DistanceType distanceType) {
        return formatter.setDistance(meters)
                .setDistanceType(distanceType)
                .getMeasurement();
    }

    /**
     * Sets no distance type, so the distance is formatted as a scaled distance.
     */
    public String formatWithStyle(double meters, DisplayStyle displayStyle) {
        return formatter.setDistance(meters)
                .withStyle(displayStyle)
                .format();
    }

    public String formatMapScale(long meters) {
        return formatter.setDistance(meters)
                .setDistanceType(DistanceType.MAP_SCALE)
                .format();
    }

    public String formatLong(double meters) {
        return formatter.setDistance(meters)
                .setDistanceType(DistanceType.LONG_DISTANCE)
                .format();
    }

    /**
     * The input goes to setDistanceFromYards, unlike the other methods, and is shown as a long
     * distance.
     */
    public String formatAlternate(double meters) {
        return formatter.setDistanceFromYards(meters)
                .setDistanceType(DistanceType.LONG_DISTANCE)
                .format();
    }
}
