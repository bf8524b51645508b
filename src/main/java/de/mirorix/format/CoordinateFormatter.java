/*
 * Renders waypoint and Android Location coordinates as text, in geographic or UTM form. The range,
 * elevation and distance formatters it uses are fetched from FormatterFactory at construction. For
 * Location input, altitude is appended in parentheses when the fix has one, and the UTM form also
 * appends the fix accuracy as a distance.
 */
package de.mirorix.format;

import android.content.Context;
import android.location.Location;

import com.zendelix.format2.ElevationFormatter;
import com.zendelix.format2.DistanceFormatter;
import com.zendelix.format2.RangeFormatter;
import com.zendelix.format.CoordinateFormatter.CoordinateFormat;

import de.mirorix.objects.GPXWaypoint;

public class CoordinateFormatter {

    private Context context;
    private RangeFormatter rangeFormatter;
    private ElevationFormatter elevationFormatter;
    private DistanceFormatter distanceFormatter;

    /**
     * getInstance builds a new factory on each call, so three factories are created here, all from
     * the same context and the default locale.
     */
    private CoordinateFormatter(Context context) {
        this.context = context;
        rangeFormatter = FormatterFactory.getInstance(context).ranges();
        elevationFormatter = FormatterFactory.getInstance(context).getAltitudeFormatter();
        distanceFormatter = FormatterFactory.getInstance(context).distances();
    }

    public static CoordinateFormatter create(Context context) {
        return new CoordinateFormatter(context);
    }

    /**
     * Waypoints get the bare geographic string, with no altitude suffix.
     */
    public String format(GPXWaypoint waypoint) {
        return rangeFormatter.createRange(waypoint.getLatitude(), waypoint.getLongitude())
                .withFormat(CoordinateFormat.GEOGRAPHIC)
                .formatCoordinate();
    }

    public String formatGeographic(Location pLocation) {
        String loc = rangeFormatter.createRange(pLocation.getLatitude(), pLocation.getLongitude())
                .withFormat(CoordinateFormat.GEOGRAPHIC)
                .formatCoordinate();
        if (pLocation.hasAltitude()) {
            loc = loc.concat(" (" + elevationFormatter.format(pLocation.getAltitude()) + ")");
        }

        return loc;
    }

    /**
     * Result shape: UTM string, then " (altitude)" if present, then " +/-" directly followed by
     * the accuracy distance; accuracy is added only in this UTM variant.
     */
    public String formatUtm(Location pLocation) {
        String loc = rangeFormatter.createRange(pLocation.getLatitude(), pLocation.getLongitude())
                .withFormat(CoordinateFormat.UTM)
                .formatCoordinate();
        if (pLocation.hasAltitude()) {
            loc = loc.concat(" (" + elevationFormatter.format(pLocation.getAltitude()) + ")");
        }

        if (pLocation.hasAccuracy()) {
            loc = loc.concat(" +/-").concat(distanceFormatter.format(pLocation.getAccuracy()));
        }

        return loc;
    }

}
