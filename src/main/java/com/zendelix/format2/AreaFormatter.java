/*
 * Formats an area given in square meters by passing it to one reused units2 AreaFormatter, built
 * with the context, locale and unit system, and returning its text.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.units2.UnitSystem;

import java.util.Locale;

public class AreaFormatter {

    private com.zendelix.units2.AreaFormatter formatter;

    AreaFormatter(Context context, Locale locale, UnitSystem unitSystem) {
        formatter = new com.zendelix.units2.AreaFormatter(context, locale, unitSystem);
    }

    public String format(double squareMeters) {
        return formatter.setArea(squareMeters)
                .format();
    }
}
