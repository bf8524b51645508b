/*
 * Passes a long value, with the stored context and locale, to ByteSizeFormatter.create and returns
 * that formatter for the caller to finish.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.format.ByteSizeFormatter;

import java.util.Locale;

public class MapScaleFormatter {

    private Context context;
    private Locale locale;

    MapScaleFormatter(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    public ByteSizeFormatter of(long feet) {
        return ByteSizeFormatter.create(context, locale, feet);
    }
}
