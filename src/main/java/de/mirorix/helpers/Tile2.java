/*
 * Small static conversions for time, color and numbers. secondsToMinutes and remainderSeconds
 * split a duration, so 125.6 s gives 2 minutes and 6 seconds.
 */
package de.mirorix.helpers;

import android.graphics.Color;

/**
 * Static helper / assistent functions.
 *
 */
public class Tile2 {

    /*
     * Helper for Time Conversion
     */

    static public int secondsToMinutes(final double _secs) {
        return truncateToInt(_secs / 60.0);
    }

    static public int remainderSeconds(final double _secs) {
        return roundToInt(_secs % 60.0);
    }

    static public int secondsSince(final long _time) {
        // Treats the argument as a millisecond timestamp and floors the elapsed time to whole
        // seconds.
        return (int) ((System.currentTimeMillis() - _time) / 1000);
    }

    /*
     * Helper for Color
     */

    static public int rgbColor(final double _r, final double _g, final double _b) {
        // Each channel is expected in 0..1, then scaled to 0..255 and truncated, so 0.5 gives 127.
        return Color.rgb((int) (_r * 255), (int) (_g * 255), (int) (_b * 255));
    }

    /*
     * Number Conversion
     */
    static public int toMicroDegrees(final double _doubleDegrees) {
        return (int) (_doubleDegrees * 1e6);
    }

    static public int roundToInt(final double _double) {
        return (int) Math.round(_double);
    }

    static public int truncateToInt(final double _double) {
        return (int) _double;
    }
}
