/*
 * Hands out formatters for distance, elevation, area, speed, scalars, compass, map scale and
 * ranges, plus the app's own address, coordinate, route, POI, weather and time formatters. Each
 * instance wraps a format2 factory built for its context and the default locale. Most unit-based
 * getters ask that factory for a new formatter and read the current unit system from
 * UnitPreferences at call time. The app-level getters instead call each formatter's own create or
 * getInstance with the stored context.
 */
package de.mirorix.format;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zendelix.format2.AreaFormatter;
import com.zendelix.format2.CompassFormatter;
import com.zendelix.format2.CompositeFormatter;
import com.zendelix.format2.ElevationFormatter;
import com.zendelix.format2.MapScaleFormatter;
import com.zendelix.format2.RangeFormatter;
import com.zendelix.format2.ScalarFormatter;
import com.zendelix.format2.SpeedFormatter;
import com.zendelix.settings.UnitPreferences;

import java.util.Locale;

public class FormatterFactory {

    private Context context;
    private com.zendelix.format2.FormatterFactory formatters;
    private UnitPreferences preferences;

    /**
     * Private, so instances come only from getInstance or create.
     */
    private FormatterFactory(Context context, Locale locale, UnitPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        this.formatters = com.zendelix.format2.FormatterFactory.of(this.context, locale);
    }

    /**
     * Same as getInstance with the fragment's context.
     */
    public static FormatterFactory create(Fragment fragment) {
        return getInstance(fragment.getContext());
    }

    /**
     * Returns a new factory on every call; nothing is cached, so each call also builds a new
     * UnitPreferences and a new format2 factory.
     */
    public static FormatterFactory getInstance(Context context) {
        return new FormatterFactory(context, Locale.getDefault(), new UnitPreferences(context));
    }

    public com.zendelix.format2.DistanceFormatter distances() {
        // The measurement unit system is read when this is called, so a formatter made after a
        // preference change uses the new setting.
        return formatters.createDistanceFormatter(preferences.getMeasurementUnitSystem());
    }

    public ElevationFormatter getAltitudeFormatter() {
        return formatters.createElevationFormatter(preferences.getMeasurementUnitSystem());
    }

    public AreaFormatter areas() {
        return formatters.createAreaFormatter(preferences.getMeasurementUnitSystem());
    }

    public TimeFormatter getTimeFormatter() {
        return TimeFormatter.getInstance(context);
    }

    public SpeedFormatter speeds() {
        return formatters.createSpeedFormatter(preferences.getMeasurementUnitSystem());
    }

    /**
     * Alias of speeds().
     */
    public SpeedFormatter getSpeedFormatter() {
        return speeds();
    }

    public PoiFormatter getSnippetFormatter() {
        return PoiFormatter.create(context);
    }

    public RouteFormatter getRouteFormatter() {
        return RouteFormatter.create(context);
    }

    public DistanceFormatter getDistanceFormatter() {
        return DistanceFormatter.create(context);
    }

    public CoordinateFormatter getCoordinateFormatter() {
        return CoordinateFormatter.create(context);
    }

    public AddressFormatter getAddressFormatter() {
        return AddressFormatter.create(context);
    }

    public WeatherFormatter weatherFormatter() {
        return WeatherFormatter.create(context);
    }

    /**
     * Gets both the measurement and the temperature unit systems; WeatherFormatter uses this
     * formatter for its temperatures.
     */
    public CompositeFormatter compositeFormatter() {
        return formatters.createCompositeFormatter(preferences.getMeasurementUnitSystem(), preferences.getTemperatureUnitSystem());
    }

    /**
     * Passes only the temperature unit system.
     */
    public ScalarFormatter scalars() {
        return formatters.createScalarFormatter(preferences.getTemperatureUnitSystem());
    }

    public CompassFormatter getCompassFormatter() {
        return formatters.createCompassFormatter();
    }

    /**
     * Returns the map-scale formatter from the wrapped factory.
     */
    public MapScaleFormatter fileSize() {
        return formatters.createMapScaleFormatter();
    }

    public RangeFormatter ranges() {
        return formatters.createRangeFormatter();
    }
}
