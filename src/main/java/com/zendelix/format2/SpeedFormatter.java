package com.zendelix.format2;

import android.content.Context;

import com.zendelix.units2.SpeedType;
import com.zendelix.units2.UnitSystem;

import java.util.Locale;

/**
 * One inner formatter is shared by all methods; setting the speed resets its type, so a method
 * that sets no speed type formats a standard speed.
 */
public class SpeedFormatter {

    private com.zendelix.units2.SpeedFormatter formatter;

    SpeedFormatter(Context context, Locale locale, UnitSystem unitSystem) {
        formatter = new com.zendelix.units2.SpeedFormatter(context, locale, unitSystem);
    }

    public String format(double metersPerhour) {
        return formatter.setSpeed(metersPerhour)
                .format();
    }

    public String formatWind(int speed) {
        return formatter.setSpeedFromMetric(speed)
                .setSpeedType(SpeedType.WIND)
                .format();
    }

    public String formatAlternate(double metersPerhour) {
        return formatter.setSpeedFromMetric(metersPerhour)
                .format();
    }

    public String formatPace(double metersPerhour) {
        return formatter.setSpeed(metersPerhour)
                .setSpeedType(SpeedType.PACE).format();
    }

    public String formatInversePace(double metersPerhour) {
        return formatter.setSpeed(metersPerhour)
                .setSpeedType(SpeedType.INVERSE_PACE).format();
    }
}
