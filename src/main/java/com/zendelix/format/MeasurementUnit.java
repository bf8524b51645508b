/*
 * Maps each measurement unit to three string resources and turns an already formatted value into
 * text that carries the unit. Each constant stores resource ids for a plain unit template, a
 * singular template and a plural template. format always uses the plain template. formatQuantity
 * picks singular or plural from a numeric quantity passed separately from the value string. Both
 * hand the chosen id and the value to TextBuilder and return what it builds, so a Context must be
 * passed on every call.
 */
package com.zendelix.format;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zendelix.res.AppResources;

/**
 * All existing units for unit formatting.
 */
public enum MeasurementUnit {

    /**
     * Each constant lists, in order, the plain unit resource, the singular resource and the plural
     * resource, matching the constructor's parameters.
     */
    MILLIMETER(
            AppResources.StringIds.unit_millimeter,
            AppResources.StringIds.millimeter_one,
            AppResources.StringIds.millimeter_other
    ),
    CENTIMETER(
            AppResources.StringIds.unit_centimeter,
            AppResources.StringIds.centimeter_one,
            AppResources.StringIds.centimeter_other
    ),
    METER(
            AppResources.StringIds.unit_meter,
            AppResources.StringIds.meter_one,
            AppResources.StringIds.meter_other
    ),
    KILOMETER(
            AppResources.StringIds.unit_kilometer,
            AppResources.StringIds.kilometer_one,
            AppResources.StringIds.kilometer_other
    ),
    SQUARE_KILOMETER(
            AppResources.StringIds.unit_square_kilometer,
            AppResources.StringIds.square_kilometer_one,
            AppResources.StringIds.square_kilometer_other
    ),
    KILOMETERS_PER_HOUR(
            AppResources.StringIds.unit_kilometers_per_hour,
            AppResources.StringIds.kilometers_per_hour_one,
            AppResources.StringIds.kilometers_per_hour_other
    ),
    MINUTES_PER_KILOMETER(
            AppResources.StringIds.unit_minutes_per_kilometer,
            AppResources.StringIds.minutes_per_kilometer_one,
            AppResources.StringIds.minutes_per_kilometer_other
    ),
    METERS_PER_MINUTE(
            AppResources.StringIds.unit_meters_per_minute,
            AppResources.StringIds.meters_per_minute_one,
            AppResources.StringIds.meters_per_minute_other
    ),
    KILOMETERS_PER_MINUTE(
            AppResources.StringIds.unit_kilometers_per_minute,
            AppResources.StringIds.kilometers_per_minute_one,
            AppResources.StringIds.kilometers_per_minute_other
    ),
    INCH(
            AppResources.StringIds.unit_inch,
            AppResources.StringIds.inch_one,
            AppResources.StringIds.inch_other
    ),
    FOOT(
            AppResources.StringIds.unit_foot,
            AppResources.StringIds.foot_one,
            AppResources.StringIds.foot_other
    ),
    MILE(
            AppResources.StringIds.unit_mile,
            AppResources.StringIds.mile_one,
            AppResources.StringIds.mile_other
    ),
    SQUARE_MILE(
            AppResources.StringIds.unit_square_mile,
            AppResources.StringIds.square_mile_one,
            AppResources.StringIds.square_mile_other
    ),
    MILES_PER_HOUR(
            AppResources.StringIds.unit_miles_per_hour,
            AppResources.StringIds.miles_per_hour_one,
            AppResources.StringIds.miles_per_hour_other
    ),
    MINUTES_PER_MILE(
            AppResources.StringIds.unit_minutes_per_mile,
            AppResources.StringIds.minutes_per_mile_one,
            AppResources.StringIds.minutes_per_mile_other
    ),
    FEET_PER_MINUTE(
            AppResources.StringIds.unit_feet_per_minute,
            AppResources.StringIds.feet_per_minute_one,
            AppResources.StringIds.feet_per_minute_other
    ),
    MILES_PER_MINUTE(
            AppResources.StringIds.unit_miles_per_minute,
            AppResources.StringIds.miles_per_minute_one,
            AppResources.StringIds.miles_per_minute_other
    ),
    /**
     * Beaufort and the two temperature units pass the same _other resource as both singular and
     * plural, so formatQuantity picks the same resource for them whatever the quantity.
     */
    BEAUFORT(
            AppResources.StringIds.unit_beaufort,
            AppResources.StringIds.beaufort_other,
            AppResources.StringIds.beaufort_other
    ),
    DEGREE_CELSIUS(
            AppResources.StringIds.unit_degree_celsius,
            AppResources.StringIds.degree_celsius_other,
            AppResources.StringIds.degree_celsius_other
    ),
    DEGREE_FAHRENHEIT(
            AppResources.StringIds.unit_degree_fahrenheit,
            AppResources.StringIds.degree_fahrenheit_other,
            AppResources.StringIds.degree_fahrenheit_other
    );


    /**
     * These hold resource ids rather than strings; they are handed with a Context to TextBuilder
     * on each call.
     */
    private final int unitName;
    private final int singularName;
    private final int pluralName;

    MeasurementUnit(@StringRes int unitName, @StringRes int singularName, @StringRes int pluralName) {
        this.unitName = unitName;
        this.singularName = singularName;
        this.pluralName = pluralName;
    }

    /**
     * Returns the value with the unit of the measurement.
     *
     * @param value The value that shall be added as unit.
     * @return Formatted string.
     */
    public String format(Context context, String value) {

        // Only the plain unit resource is used, so the chosen template does not depend on the
        // number inside value; METER uses the same resource whether value reads 1 or 5.
        return TextBuilder.of(context, unitName)
                .withValue(value)
                .build();
    }

    /**
     * Returns the value with the unit of the measurement with quantity.
     *
     * @param quantity The quantity of the value, for example 1 or 2.
     * @param value    The value that shall be added as unit.
     * @return Formatted string.
     */
    public String formatQuantity(Context context, double quantity, String value) {
        // Only an exact magnitude of one selects the singular resource: 1.0 and -1.0 give
        // singular, while 0, 0.5, 2 and 1.0001 give plural, and NaN gives plural because it never
        // equals 1.0. The quantity only chooses the resource and the shown number comes from
        // value, so both should describe the same number for the wording to match.
        return Math.abs(quantity) == 1.0
                ? TextBuilder.of(context, singularName)
                .withValue(value)
                .build()
                : TextBuilder.of(context, pluralName)
                .withValue(value)
                .build();
    }
}
