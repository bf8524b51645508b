/*
 * Stores the user's measurement and temperature unit systems as enum names in the
 * "I18N_PREFERENCES" store. When a key is absent, UnitSystem.DEFAULT is used. Only a change to the
 * measurement system is announced by broadcast.
 */
package com.zendelix.settings;

import android.content.Context;
import android.content.Intent;

import com.zendelix.framework.preferences.BasePreferences;
import com.zendelix.units2.UnitSystem;

/**
 * The Class UnitPreferences provide access to shared preferences
 */
public class UnitPreferences extends BasePreferences {

    public UnitPreferences(Context context) {
        super(context, "I18N_PREFERENCES");
    }

    public UnitSystem getMeasurementUnitSystem() {
        // Enum.valueOf throws IllegalArgumentException when the stored text is no UnitSystem
        // constant name.
        return UnitSystem.valueOf(getString("measurement_unit_system", UnitSystem.DEFAULT.name()));
    }

    public void setMeasurementUnitSystem(UnitSystem system) {
        putString("measurement_unit_system", system.name());

        // Listeners for this action hear only measurement changes; setTemperatureUnitSystem below
        // stores its value without sending a broadcast.
        getContext().sendBroadcast(new Intent("com.zendelix.settings.MEASUREMENT_UNIT_SYSTEM_CHANGED"));
    }

    public UnitSystem getTemperatureUnitSystem() {
        return UnitSystem.valueOf(getString("temperature_unit_system", UnitSystem.DEFAULT.name()));
    }

    public void setTemperatureUnitSystem(UnitSystem system) {
        putString("temperature_unit_system", system.name());
    }
}
