/*
 * Holds a context and locale and passes them with two numbers to CoordinateFormatter.create,
 * returning the resulting formatter to the caller.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.format.CoordinateFormatter;

import java.util.Locale;

public class RangeFormatter {

    private Context context;
    private Locale locale;

    RangeFormatter(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    public CoordinateFormatter createRange(double feet, double meters) {
        return CoordinateFormatter.create(context, locale, feet, meters);
    }
}
