package de.mirorix.routing;

import android.location.Location;

import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.units.UnitFactory;

import de.mirorix.helpers.SessionManager;
import de.mirorix.helpers.Tile2;

import java.util.ArrayList;

/**
 * This class provides convenient access to all relevant information of a
 * particular route. All the {@link RouteSummary2}s found in the {@link RoutePlan}
 * can be combined into summary information for all legs.
 * <p/>
 * This also means, that all methods found in this class consider all legs of
 * the route! To get information about a single leg, access the leg directly and
 * use the methods provided by the {@link RouteSummary2}.
 */
public class RouteSummary {

    private RoutePlan routePlan;
    private RouteSummary2[] legArray;
    private String description;

    /**
     * Creates a new instance based on the given {@link RoutePlan}.
     */
    public RouteSummary(RoutePlan routePlan) {
        this.routePlan = routePlan;
        this.legArray = routePlan.getLegArray();
        this.description = joinDescriptions(legArray);
    }

    /**
     * Creates a new instance based on the given {@link RoutePlan}, considering
     * only the leg at the given index.
     */
    public RouteSummary(RoutePlan routePlan, int legIndex) {
        this.routePlan = routePlan;
        // The single entry can be null when that leg is missing; the totals skip it.
        this.legArray = new RouteSummary2[] { routePlan.getLeg(legIndex) };
        this.description = joinDescriptions(legArray);
    }

    /**
     * Returns {@code true} if there are calculated legs.
     */
    public boolean hasLegs() {
        return routePlan.hasLegs();
    }

    /**
     * Gets the joined way geometry describing this route.
     * <p/>
     * Note that for a single leg, this is only the way geometry of
     * that particular leg!
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the first waypoint for this route.
     */
    public GeocodedPoint getFirstWaypoint() {
        return routePlan.getWaypointCount() > 0 ? routePlan.getWaypoint(0) : null;
    }

    /**
     * Gets the set of waypoint locations for this route.
     * 
     * @see RoutePlan#getWaypointLocations()
     */
    public ArrayList<Location> getLocations() {
        return routePlan.getWaypointLocations();
    }

    /**
     * Calculates the total distance of all legs for this route.
     */
    public double getTotalDistance() {
        double distance = 0;
        for (RouteSummary2 leg : legArray) {
            if (leg != null) {
                distance += leg.getDistance();
            }
        }
        return distance;
    }

    /**
     * Returns the total duration converted by the time units.
     */
    public double getTotalCost() {
        return UnitFactory.timeUnits().fromMillis(getTotalDuration());
    }

    /**
     * Calculates the total duration in milliseconds off all legs. Requires all legs to have been created with a current tour speed value.
     */
    public long getTotalDuration() {
        long duration = 0;
        for (RouteSummary2 leg : legArray) {
            if (leg != null) {
                duration += leg.getDurationMillis();
            }
        }
        return duration;
    }

    /**
     * Returns total ascent in meters for all route legs.
     */
    public int getTotalAscent() {
        return Tile2.roundToInt(SessionManager.calculateAscent(description));
    }

    /**
     * Returns total descent in meters for all route legs.
     */
    public int getTotalDescent() {
        return Tile2.roundToInt(SessionManager.calculateDescent(description));
    }

    /**
     * Returns lowest altitude used in all route legs.
     */
    public int getTotalAscentMeters() {
        return SessionManager.minAltitudeOf(description);
    }

    /**
     * Returns highest altitude used in all route legs.
     */
    public int getTotalDescentMeters() {
        return SessionManager.maxAltitudeOf(description);
    }

    /**
     * Calculates the average (total) speed over all legs.
     * <p/>requires all legs to have been created with a current tour speed value.
     */
    public double getAverageSpeed() {
        double speed = 0;
        double duration = getTotalDuration();
        if (duration > 0) {
            // Distance per millisecond times 3600, e.g. 5000 over 3,600,000 ms gives 5.0, so
            // meters and ms give km/h.
            speed = getTotalDistance() / duration * 3600;
        }
        return speed;
    }

    /**
     * Adds up all given descriptions into the joined description.
     */
    private static String joinDescriptions(RouteSummary2... legs) {
        String result = null;
        for (RouteSummary2 leg : legs) {
            if (leg != null) {
                // Geometries are joined with single spaces; null when no leg is present.
                result = result == null ? "" : result.concat(" ");
                result = result.concat(leg.getGeometry());
            }
        }
        return result;
    }

}
