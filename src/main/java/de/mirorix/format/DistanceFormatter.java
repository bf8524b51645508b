/*
 * Wraps the units2 distance formatter, set up with a locale and a measurement unit system, and
 * turns a distance into plain text, a detailed phrase or a navigation phrase. The one wrapped
 * formatter is reused, and every method sets the distance, type, rounding step and style before
 * formatting. In routing-instruction output, the {next_navigation_step} placeholder is either
 * removed or replaced with the step the caller passes.
 */
package de.mirorix.format;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.settings.UnitPreferences;
import com.zendelix.units2.DisplayStyle;
import com.zendelix.units2.DistanceType;
import com.zendelix.units2.UnitSystem;

import java.util.Locale;

public class DistanceFormatter {

    private Context context;
    /**
     * Reused for every call; each method sets all four options before format, so no option it sets
     * carries over from an earlier call.
     */
    private com.zendelix.units2.DistanceFormatter formatter;

    DistanceFormatter(Context context, Locale locale, UnitSystem measurementUnitSystem) {
        this.context = context;
        formatter = new com.zendelix.units2.DistanceFormatter(context, locale, measurementUnitSystem);
    }

    /**
     * The unit system comes from user preferences and the locale from the device default, both
     * read once at creation; a later change needs a new instance.
     */
    public static DistanceFormatter create(Context context) {
        UnitPreferences preferences = new UnitPreferences(context);
        return new DistanceFormatter(context, Locale.getDefault(), preferences.getMeasurementUnitSystem());
    }

    public String format(double distance) {
        return formatWithStyle(distance, DisplayStyle.STANDARD);
    }

    public String formatWithStyle(double distance, DisplayStyle displayStyle) {
        return formatter.setDistance(distance)
                .setDistanceType(DistanceType.SCALED_DISTANCE)
                .setRoundingStep(5D)
                .withStyle(displayStyle)
                .format();
    }

    /**
     * Uses the routing-instruction style but removes the placeholder, and returns null instead of
     * blank text.
     */
    public String formatDetailed(double distance) {
        String formattedDistance = formatter.setDistance(distance)
                .setDistanceType(DistanceType.SCALED_DISTANCE)
                .setRoundingStep(5D)
                .withStyle(DisplayStyle.AS_ROUTING_INSTRUCTION)
                .format();

        return StringUtils.isNotBlank(formattedDistance) ?
                formattedDistance.replace("{next_navigation_step}", "") :
                null;
    }

    /**
     * Distance is rounded to the nearest 10 before the threshold check: 14 becomes 10 and gives
     * the navigation_now_x string, while 16 becomes 20 and is formatted with rounding step 10.
     * Speed counts only when it is a positive number; with distance 50 and speed 10 the ratio is
     * 5, so the navigation_now_x string is chosen.
     */
    public String buildPhrase(double distance, float speed, String nextNavigationStep) {
        long actualDistance = (Math.round(distance / 10)) * 10;

        String formattedDistance;
        if ((!Float.isNaN(speed) && speed > 0 && distance / speed <= 5) || actualDistance <= 10) {
            formattedDistance = context.getString(R.string.navigation_now_x);
        } else {
            formattedDistance = formatter.setDistance(distance)
                    .setDistanceType(DistanceType.SCALED_DISTANCE)
                    .setRoundingStep(10D)
                    .withStyle(DisplayStyle.AS_ROUTING_INSTRUCTION)
                    .format();
        }

        // The placeholder replacement runs on the text from either branch; blank text becomes
        // null.
        return StringUtils.isNotBlank(formattedDistance) ?
                formattedDistance.replace("{next_navigation_step}", nextNavigationStep) :
                null;
    }
}
