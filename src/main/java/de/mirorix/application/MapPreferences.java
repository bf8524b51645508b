/*
 * Stores whether three map hints are shown, in the "MAP_PREFERENCES" file. Each is stored inverted
 * as a "hide" flag defaulting to false, so a hint counts as shown until it is explicitly hidden.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class MapPreferences extends BasePreferences
{
    public MapPreferences(Context context)
    {
        super(context, "MAP_PREFERENCES");
    }

    public boolean isManualShown()
    {
        return !getBoolean("PREFERENCE_HIDE_MANUAL", false);
    }

    public boolean isLocationManualShown()
    {
        return !getBoolean("PREFERENCE_HIDE_LOCATION_MANUAL", false);
    }

    public boolean isBadNetworkMessageShown()
    {
        return !getBoolean("PREFERENCE_HIDE_BAD_NETWORK_MESSAGE", false);
    }

    public void setManualShown(boolean shown)
    {
        // Writes the inverse: passing false stores hide = true.
        putBoolean("PREFERENCE_HIDE_MANUAL", !shown);
    }

    public void setLocationManualShown(boolean shown)
    {
        putBoolean("PREFERENCE_HIDE_LOCATION_MANUAL", !shown);
    }

    public void setBadNetworkMessageShown(boolean shown)
    {
        putBoolean("PREFERENCE_HIDE_BAD_NETWORK_MESSAGE", !shown);
    }
}
