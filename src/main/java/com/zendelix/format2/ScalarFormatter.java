/*
 * Formats a temperature in degrees Celsius through one reused units2 TemperatureFormatter built
 * with its own temperature unit system; format sets the value, then formats it.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.units2.TemperatureFormatter;
import com.zendelix.units2.UnitSystem;

import java.util.Locale;

public class ScalarFormatter {
    private Context context;

    private TemperatureFormatter formatter;

    ScalarFormatter(Context context, Locale locale, UnitSystem tempUnitSystem) {
        formatter = new TemperatureFormatter(context, locale, tempUnitSystem);
        this.context = context;
    }

    public String format(double degreesC) {
        return formatter.setTemperature(degreesC)
                .format();
    }
}
