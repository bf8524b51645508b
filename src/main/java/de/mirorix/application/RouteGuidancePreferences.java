/*
 * Stores two route guidance flags in "ROUTEGUIDANCE_PREFERENCES": text-to-speech output, off by
 * default, and wearable vibration, on by default.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class RouteGuidancePreferences extends BasePreferences
{
    public RouteGuidancePreferences(Context context)
    {
        super(context, "ROUTEGUIDANCE_PREFERENCES");
    }

    public boolean isVoiceEnabled()
    {
        return getBoolean("enable_tts", false);
    }

    public void setTtsOutput(boolean enabled)
    {
        putBoolean("enable_tts", enabled);
    }

    /**
     * Defaults to true, unlike the voice flag.
     */
    public boolean isWearableNotificationEnabled() { return getBoolean("enable_vibration_wear", true); }
    public void setVibrationWear(boolean enabled) { putBoolean("enable_vibration_wear", enabled); }
}
