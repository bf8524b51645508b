/*
 * Enumerates the traced aspects. tryParseUri maps menu URIs onto constants by turning the
 * camelCase page name into upper snake case, so a menu page is traced only if a constant of
 * exactly that spelling exists.
 */
package de.mirorix.tracing;

import java.util.Locale;

/**
 * The traced usage aspects: events named by their callers, and the menu pages, whose names are the
 * menu URIs ("menu://tourPlanner" is TOUR_PLANNER).
 */
public enum AspectX {
    APP_UPDATED,
    TOUR_PLANNED_COMMUNITY,
    TOUR_PLANNED_ANONYMOUS,
    SHARED_FACEBOOK,
    QRCODE_MAP,
    QRCODE_FAILED,
    QRCODE_EXTERNAL,
    MAP_OFFLINE,
    MISC_PAGES,

    TOUR_PLANNER,
    COMMUNITY,
    EMERGENCY_CALL,
    OFFLINE_SETTINGS,
    TRACK_RECORDER,
    MY_TRACKS,
    QR_CODE_READER,
    SKIRESORTS,
    SIGN_ERROR_REPORT,
    COMPASS,
    ALTIMETER,
    SLOPE_ANGLE,
    PEAK_FINDER,
    GEOGAMES,
    WW_FILTER_TEST,
    WEATHER_FAVOURITES,
    AVALANCHE_REPORT_LIST;

    private static final String MENU_SCHEME = "menu://";

    /**
     * The aspect of a menu URI, or null for other URIs and menu pages that are not traced.
     */
    public static AspectX tryParseUri(String uri) {
        if (uri == null || !uri.startsWith(MENU_SCHEME)) {
            return null;
        }
        // An underscore is inserted between each lowercase-then-uppercase pair before
        // upper-casing; "tourPlanner" becomes "TOUR_PLANNER", and "qrCodeReader" becomes
        // "QR_CODE_READER".
        String name = uri.substring(MENU_SCHEME.length()).replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US);
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
