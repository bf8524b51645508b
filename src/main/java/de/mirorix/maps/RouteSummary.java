/*
 * Holds what the map shows for a route: a geometry description, crossings, the bounding box of its
 * points, and its distance and duration. The first constructor takes routing-service output plus
 * geocoded waypoints; the second takes a tour planner's route. Fields are set only in the
 * constructors and exposed by getters.
 */
package de.mirorix.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.units.UnitFactory;

import de.mirorix.helpers.LocationConverter;
import de.mirorix.routeguidance.Crossing;
import de.mirorix.routing.RouteSummary2;
import de.mirorix.routing.RoutingResult;

import java.util.ArrayList;

public class RouteSummary {

    private String description;
    private ArrayList<Crossing> crossings;
    private LatLngBounds bounds;
    private double legDistance;
    private double legDuration;

    public RouteSummary(GeocodedPoint[] points, RoutingResult routingResult) {

        // Without a routing result the description stays null, as do the crossings below, and both
        // leg values stay 0.
        this.description = (routingResult != null) ? new RouteSummary2(routingResult).getGeometry() : null;

        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (int i = 0; i < points.length; i++) {
            // Null waypoints are skipped. If all are null, or the array is empty, build throws
            // IllegalStateException because LatLngBounds needs at least one point.
            if (points[i] != null) {
                builder.include(LocationConverter.toLatLng(points[i]));
            }
        }
        bounds = builder.build();
        if (routingResult != null) {
            crossings = routingResult.getCrossings();
            legDistance = routingResult.getLegDistance();
            // The duration arrives in seconds and is converted by the configured time units.
            legDuration = UnitFactory.timeUnits().convertDuration(routingResult.getLegDurationInSeconds());
        }
    }

    /**
     * The tour planner's route: its joined legs within the bounds of its waypoints, their total
     * distance and duration.
     */
    public RouteSummary(de.mirorix.routing.RouteSummary plannedRoute) {
        description = plannedRoute.getDescription();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // An empty location list makes build throw IllegalStateException.
        for (Location waypoint : plannedRoute.getLocations()) {
            builder.include(LocationConverter.toLatLng(waypoint));
        }
        bounds = builder.build();
        legDistance = plannedRoute.getTotalDistance();
        // The total cost is stored as the duration directly, without the unit conversion the first
        // constructor applies.
        legDuration = plannedRoute.getTotalCost();
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Crossing> getCrossings() {
        // Returns the routing result's list itself, or null when built without a routing result or
        // from a planned route.
        return crossings;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public double getLegDistance() {
        return legDistance;
    }

    public double getLegDuration() {
        return legDuration;
    }
}
