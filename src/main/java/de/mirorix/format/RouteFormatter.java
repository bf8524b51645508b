/*
 * Turns route summaries into short labels: ascent and descent, distance, duration, a turn line
 * that combines distance and duration, and labels for waypoints and the map. Distance and
 * elevation formatters come from FormatterFactory and time from TimeFormatter, all created once
 * per instance. Two RouteSummary types are read: the routing one for totals and the maps one for
 * the current leg.
 */
package de.mirorix.format;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.format2.ElevationFormatter;
import com.zendelix.format2.DistanceFormatter;

import de.mirorix.routing.RouteSummary;

import java.util.Locale;

public class RouteFormatter {

    private Context context;
    private DistanceFormatter distanceFormatter;
    private ElevationFormatter elevationFormatter;
    private TimeFormatter timeFormatter;

    private RouteFormatter(Context context) {
        this.context = context;
        distanceFormatter = FormatterFactory.getInstance(context).distances();
        elevationFormatter = FormatterFactory.getInstance(context).getAltitudeFormatter();
        timeFormatter = TimeFormatter.getInstance(context);
    }

    public static RouteFormatter create(Context context) {
        return new RouteFormatter(context);
    }

    public String formatAscentDescent(RouteSummary routeSummary) {
        return String.format(Locale.getDefault(), "\u25B2 %s \u25BC %s",
                elevationFormatter.format((double) routeSummary.getTotalAscent()),
                elevationFormatter.format((double) routeSummary.getTotalDescent()));
    }

    /**
     * Shape: "↦ <distance>, <R.string.ca_ text> <duration>", with the duration from
     * formatDuration.
     */
    public String formatTurn(RouteSummary routeSummary) {
        return "\u21A6 " + formatDistance(routeSummary) + ", " + context.getString(R.string.ca_) + " " + formatDuration(routeSummary);
    }

    public String formatDistance(RouteSummary routeSummary) {
        return distanceFormatter.format(routeSummary.getTotalDistance());
    }

    /**
     * Long-form distance, used by formatMapLabel.
     */
    public String formatLongDistance(RouteSummary routeSummary) {
        return distanceFormatter.formatLong(routeSummary.getTotalDistance());
    }

    /**
     * Total cost is passed straight in as the time value and goes to the HH_h_MM_min shape of the
     * double overload, which rounds it first.
     */
    public String formatDuration(RouteSummary routeSummary) {
        return timeFormatter.format(TimeFormatter.TimeFormat.HH_h_MM_min, routeSummary.getTotalCost());
    }

    public String formatWaypointCount(int waypointCount) {
        return context.getString(R.string.Wegpunkte) + " (" + waypointCount + ")";
    }

    public String formatMapLabel(RouteSummary routeSummary) {
        return context.getString(R.string.Karte) + " (" + formatLongDistance(routeSummary) + ")";
    }

    public String formatLegDistance(de.mirorix.maps.RouteSummary mapRouteSummary) {
        return context.getString(R.string.Strecke__) + " " + distanceFormatter.format(mapRouteSummary.getLegDistance());
    }

    public String formatLegDuration(de.mirorix.maps.RouteSummary mapRouteSummary) {
        // Math.round gives a long, which only fits the double overload of format, so the
        // HH_HOURS_MM_MINUTES branch is reached; the int overload would hit its default and return
        // empty text.
        return context.getString(R.string.Dauer__) + " " + timeFormatter.format(TimeFormatter.TimeFormat.HH_HOURS_MM_MINUTES, Math.round(mapRouteSummary.getLegDuration()));
    }

}
