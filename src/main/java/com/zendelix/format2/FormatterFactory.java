/*
 * Creates formatter objects that share the context and locale given to of. Every create method
 * returns a new instance, so formatters from separate calls share no inner formatter. Those that
 * need units take a unit system per call, and the composite one also takes a second system for
 * temperature.
 */
package com.zendelix.format2;

import android.content.Context;

import com.zendelix.units2.UnitSystem;

import java.util.Locale;

public class FormatterFactory {

    private Context context;
    private Locale locale;

    /**
     * Private, so instances come only from of, which makes a new factory on each call.
     */
    private FormatterFactory(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    public static FormatterFactory of(Context context, Locale locale) {
        return new FormatterFactory(context, locale);
    }

    public MapScaleFormatter createMapScaleFormatter() {
        return new MapScaleFormatter(context, locale);
    }

    public CompassFormatter createCompassFormatter() {
        return new CompassFormatter(context, locale);
    }

    public RangeFormatter createRangeFormatter() {
        return new RangeFormatter(context, locale);
    }

    public DistanceFormatter createDistanceFormatter(UnitSystem unitSystem) {
        return new DistanceFormatter(context, locale, unitSystem);
    }

    public ElevationFormatter createElevationFormatter(UnitSystem unitSystem) {
        return new ElevationFormatter(context, locale, unitSystem);
    }

    public AreaFormatter createAreaFormatter(UnitSystem unitSystem) {
        return new AreaFormatter(context, locale, unitSystem);
    }

    public SpeedFormatter createSpeedFormatter(UnitSystem unitSystem) {
        return new SpeedFormatter(context, locale, unitSystem);
    }

    /**
     * Takes the temperature unit system, which may differ from the one used for distances.
     */
    public ScalarFormatter createScalarFormatter(UnitSystem tempUnitSystem) {
        return new ScalarFormatter(context, locale, tempUnitSystem);
    }

    public CompositeFormatter createCompositeFormatter(UnitSystem unitSystem, UnitSystem tempUnitSystem) {
        return new CompositeFormatter(context,locale, unitSystem, tempUnitSystem);
    }
}
