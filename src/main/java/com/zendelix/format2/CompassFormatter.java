/*
 * Turns coordinate signs, bearings and direction codes into short compass labels. The public
 * methods map their input to one of eight CompassDirection constants, and directionLabel reads
 * that constant's string resource through the stored Context. A bearing is first turned into a
 * code string and then resolved by code, the same path formatDirection takes for codes passed in.
 */
package com.zendelix.format2;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zendelix.res.AppResources;

import java.util.Locale;

public class CompassFormatter {

    private Context context;
    private Locale locale;

    CompassFormatter(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    /**
     * Zero and positive longitudes count as east, so the prime meridian is labeled east.
     */
    public String formatLongitude(double longitude) {
        CompassDirection direction = longitude < 0 ? CompassDirection.WEST : CompassDirection.EAST;
        return directionLabel(direction);
    }

    /**
     * Zero and positive latitudes count as north, so the equator is labeled north.
     */
    public String formatLatitude(double latitude) {
        CompassDirection direction = latitude < 0 ? CompassDirection.SOUTH : CompassDirection.NORTH;
        return directionLabel(direction);
    }

    public String formatBearing(int bearing) {
        return formatDirection(bearingToCompass(bearing));
    }

    /**
     * Null, blank or unknown codes give an empty string. The blank check trims, but the lookup
     * matches the code exactly as given, so "ne" or " N" also give empty.
     */
    public String formatDirection(String directionCode) {
        String formattedDirection = "";
        if (directionCode != null && !directionCode.trim().equals("")) {
            CompassDirection direction = CompassDirection.fromCode(directionCode);
            if (direction != null) {
                formattedDirection = directionLabel(direction);
            }
        }
        return formattedDirection;
    }

    /**
     * Splits the circle into eight sectors of about 45 degrees centred on each direction: 0 to 22
     * is N, 23 to 67 is NE, and 337 to 359 wraps back to N. For example, -10 normalizes to 350 and
     * gives N, 100 gives E, and 250 gives W.
     */
    private static String bearingToCompass(int bearing) {
        int normalizedBearing = normalizeDegrees(bearing);
        if (normalizedBearing < 23) {
            return "N";
        } else if (normalizedBearing < 68) {
            return "NE";
        } else if (normalizedBearing < 112) {
            return "E";
        } else if (normalizedBearing < 157) {
            return "SE";
        } else if (normalizedBearing < 202) {
            return "S";
        } else if (normalizedBearing < 247) {
            return "SW";
        } else if (normalizedBearing < 292) {
            return "W";
        } else if (normalizedBearing < 337) {
            return "NW";
        } else {
            return "N";
        }
    }

    /**
     * Adding 360 before the remainder maps -1 to 359 and 361 to 1; inputs below -360 stay
     * negative, so -400 gives -40, which lands in the first N branch.
     */
    private static int normalizeDegrees(int angle) {
        return (360 + angle) % 360;
    }

    private String directionLabel(CompassDirection direction) {
        return context.getString(direction.getLabelRes());
    }

    enum CompassDirection {
        NORTH("N", AppResources.StringIds.direction_north_short),
        SOUTH("S", AppResources.StringIds.direction_south_short),
        EAST("E", AppResources.StringIds.direction_east_short),
        WEST("W", AppResources.StringIds.direction_west_short),
        NORTH_EAST("NE", AppResources.StringIds.direction_north_east_short),
        SOUTH_EAST("SE", AppResources.StringIds.direction_south_east_short),
        NORTH_WEST("NW", AppResources.StringIds.direction_north_west_short),
        SOUTH_WEST("SW", AppResources.StringIds.direction_south_west_short);

        private String code;
        private @StringRes
        int labelRes;

        CompassDirection(String code, @StringRes int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        /**
         * Scans the eight constants in order and returns null when none matches.
         */
        static CompassDirection fromCode(String code) {
            CompassDirection result = null;
            for (CompassDirection direction : values()) {
                if (direction.code.equals(code)) {
                    result = direction;
                    break;
                }
            }
            return result;
        }

        public
        @StringRes
        int getLabelRes() {
            return labelRes;
        }
    }
}
