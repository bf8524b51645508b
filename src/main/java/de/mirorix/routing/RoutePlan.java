package de.mirorix.routing;

import android.location.Address;
import android.location.Location;
import android.util.Pair;

import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.model.SpeedSettings;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the waypoints and the calculated legs of a route.
 */
public class RoutePlan {

    private String id;
    private EncodedGeometry geometry;
    private RouteContext routeContext;
    private ArrayList<GeocodedPoint> waypoints;
    private TreeMap<Integer, RouteSummary2> legs;

    /**
     * Constructor.
     */
    public RoutePlan() {
        waypoints = new ArrayList<GeocodedPoint>();
        legs = new TreeMap<Integer, RouteSummary2>();
    }

    /**
     * Constructor.
     * 
     * @param poi - Create RoutePlan from the routing container of the given item
     *            or, if it has none, from its GeoJson
     */
    public RoutePlan(DetailedTourOrPoi poi) {
        this();
        RoutingContainer routingContainer = poi.getRoutingContainer();
        if (routingContainer != null) {
            loadContainer(routingContainer);
        } else {
            loadRoute(poi.getGeoJson());
        }
    }

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    /**
     * Loads the given GeoJson route into this {@link RoutePlan}.
     */
    public void loadRoute(String id) {

        // The id is the GeoJson text itself, so loading the same text again is a no-op.
        if (this.id != null && this.id.equals(id)) {
            return;
        }
        this.id = id;

        GeoJsonRoute route = new GeoJsonRoute(id);
        // Waypoints and legs are replaced, not merged.
        this.clearLegs();

        this.waypoints.addAll(route.getWaypoints());
        this.legs.putAll(route.getLegs());
        this.routeContext = route.getRouteContext();
        this.geometry = route.getGeometry();

        // Distribute the total route duration over the legs by their distance
        RouteSummary summary = new RouteSummary(this);
        double totalDistance = summary.getTotalDistance();
        if (totalDistance > 0) {
            long duration = route.getDuration();
            long durationOfAllLegs = 0;
            for (RouteSummary2 leg : legs.values()) {
                durationOfAllLegs += leg.getDurationMillis();
            }
            // Durations are rescaled only when the legs add up to less than the route total, e.g.
            // a 2 km leg of 10 km with 3,600,000 ms total gets 720,000 ms. Legs of zero distance
            // keep their value.
            if (durationOfAllLegs < duration) {
                // The total durationOfAllLegs is to low in the list of legs, so we have to redistribute the durations.
                for (RouteSummary2 leg : legs.values()) {
                    double percentage = leg.getDistance() / totalDistance;
                    if (percentage > 0) {
                        leg.setDurationMillis(Math.round(percentage * duration));
                    }
                }
            }
        }

    }

    /**
     * Gets the GeoJson string this route was loaded from.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the routeContext of this route.
     */
    public RouteContext getRouteContext() {
        return routeContext;
    }

    /**
     * Gets the geometry of this route.
     */
    public EncodedGeometry getGeometry() {
        return geometry;
    }

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    /**
     * Clears all legs and waypoints from this Route Plan.
     */
    public void clearLegs() {
        this.legs.clear();
        this.waypoints.clear();
    }

    /**
     * Gets the number of waypoints.
     */
    public int getWaypointCount() {
        return waypoints.size();
    }

    /**
     * Returns the waypoint at the given index.
     */
    public GeocodedPoint getWaypoint(int index) {
        return waypoints.get(index);
    }

    /**
     * Gets the waypoints as a list, mapping each {@link GeocodedPoint} into a {@link Location}.
     */
    public ArrayList<Location> getWaypointLocations() {
        ArrayList<Location> locations = new ArrayList<Location>();
        for (GeocodedPoint waypoint : waypoints) {
            locations.add(waypoint.toLocation());
        }
        return locations;
    }

    /**
     * Gets the set of waypoints as a {@link Vector}. 
     */
    public Vector<GeocodedPoint> getWaypointVector() {
        return new Vector<GeocodedPoint>(waypoints);
    }

    /**
     * Returns {@code true} if there are calculated legs.
     */
    public boolean hasLegs() {
        return getLegCount() > 0;
    }

    /**
     * Returns the number of calculated legs.
     */
    public int getLegCount() {
        return legs.size();
    }

    /**
     * Gets the entries of all legs as a set of {@link RouteSummary2}.
     */
    public Collection<RouteSummary2> getLegValues() {
        return legs.values();
    }

    /**
     * Gets the entries of all legs as an array of {@link RouteSummary2}.
     */
    public RouteSummary2[] getLegArray() {
        return legs.values().toArray(new RouteSummary2[getLegCount()]);
    }

    /**
     * Gets the leg at the given index or {@code null}.
     */
    public RouteSummary2 getLeg(int index) {
        return legs.get(index);
    }

    /**
     * Clears all saved legs. This effectively will set all legs to {@code null}.
     */
    public void clearAllLegs() {
        legs.clear();
    }

    /**
     * Clears the leg at the highest index.
     */
    public void removeLastLeg() {
        // Leg i joins waypoint i to i + 1, so index count - 1 is only the closing leg of a round
        // trip.
        legs.remove(getWaypointCount() - 1);
    }

    /**
     * Appends a {@link GeocodedPoint} to the list of waypoints and at the same time clears
     * the leg at the highest index.
     */
    public void appendWaypoint(GeocodedPoint point) {
        if (point != null) {
            // Appending a point turns the previous closing leg into an ordinary leg, so that leg
            // no longer fits and is dropped.
            legs.remove(getWaypointCount() - 1);
            waypoints.add(point);
        }
    }

    /**
     * Sets a {@link RoutingResult}, wrapped into a {@link RouteSummary2} for convenience, as the given leg.
     */
    public void setLegFromResult(int index, RoutingResult result) {
        RouteSummary2 resultSummary = result != null ? new RouteSummary2(result) : null;
        setLeg(index, resultSummary);
    }

    /**
     * Replaces the waypoint at the given index and deletes the corresponding
     * legs.
     */
    public void replaceWaypoint(int index, GeocodedPoint gCodedOrigin) {
        if (gCodedOrigin != null) {
            // Both legs touching the waypoint, the incoming one and the outgoing one, become
            // stale.
            legs.remove(index - 1);
            legs.remove(index);
            waypoints.set(index, gCodedOrigin);
        }
    }

    /**
     * Sets the leg at the given index to the given {@link RouteSummary2}.
     */
    public void setLeg(int index, RouteSummary2 summary) {

        if (summary != null) {
            legs.put(index, summary);
        } else {
            legs.remove(index);
        }
    }

    /**
     * Calculates the leg durations from the speed value of the given SpeedSettings.
     * If the SpeedSettings are disabled, the last leg is removed.
     */
    public void updateLegSpeed(SpeedSettings settings) {
        if (!settings.isEnabled()) {
            this.removeLastLeg();
        }
        for (RouteSummary2 leg : legs.values()) {
            leg.calculateDuration(settings.getSpeed());
        }
    }

    /**
     * Gets the {@link GeocodedPoint}s defining the leg determined by the given index.
     */
    public Pair<GeocodedPoint, GeocodedPoint> getWaypointPair(int legIndex) {
        GeocodedPoint origin = getWaypoint(legIndex);
        // The last index wraps to waypoint 0, giving the closing leg of a round trip.
        GeocodedPoint destination = getWaypoint(legIndex + 1 < getWaypointCount() ? legIndex + 1 : 0);
        return new Pair<GeocodedPoint, GeocodedPoint>(origin, destination);
    }

    /**
     * Removes the waypoint at {@code index}, also removing the leg(s) starting at, or pointing at that waypoint. Returns the removed waypoint or {@code null}.
     */
    public GeocodedPoint removeWaypoint(int index) {
        // The closing leg of a round trip points at waypoint 0.
        legs.remove(index > 0 ? index - 1 : waypoints.size() - 1);
        legs.remove(index);
        int nextIndex = index + 1;
        // Later legs shift down by one so each index again matches its start waypoint.
        for (int ii = nextIndex; ii < waypoints.size(); ii++) {
            setLeg(ii - 1, legs.remove(ii));
        }
        GeocodedPoint removedPoint = index < waypoints.size() ? waypoints.remove(index) : null;
        // With fewer than two waypoints no leg can exist.
        if (waypoints.size() < 2) {
            legs.clear();
        }
        return removedPoint;
    }

    /**
     * Inserts a new point at the given index. Mind that this doesn't change the number of legs in the plan!
     */
    public void insertWaypoint(int index, GeocodedPoint point) {
        if (point != null) {
            // The leg that spanned the insert position no longer joins neighbouring waypoints.
            legs.remove(index - 1);
            // Shift from the end so no leg is overwritten before it was moved
            for (int ii = waypoints.size() - 2; ii >= index; ii--) {
                RouteSummary2 currentLeg = legs.remove(ii);
                setLeg(ii + 1, currentLeg);
            }
            waypoints.add(index, point);
        }
    }

    /**
     * Gets the indices of legs that are missing. Unless {@code isRoundTrip} is set,
     * the last leg is removed first and not returned.
     */
    public ArrayList<Integer> getMissingLegIndices(boolean isRoundTrip) {
        if (!isRoundTrip) {
            // This removes the closing leg from the plan as a side effect, not just from the
            // result.
            legs.remove(getWaypointCount() - 1);
        }

        ArrayList<Integer> emptyIndices = new ArrayList<Integer>();
        for (int ii = 0; ii < waypoints.size(); ii++) {
            // Every index but the last counts; the last counts only for a round trip with at least
            // two waypoints.
            if (ii < waypoints.size() - 1 || (isRoundTrip && waypoints.size() > 1)) {
                if (getLeg(ii) == null) {
                    emptyIndices.add(ii);
                }
            }
        }
        return emptyIndices;
    }

    /**
     * Loads the waypoints from the {@link Address}es and the legs from the
     * {@link RoutingResult}s of the given {@link RoutingContainer}.
     * 
     * @param container holds the addresses and results of the route
     */
    private void loadContainer(RoutingContainer container) {
        // Called before reading so address and result counts are consistent.
        container.repair();
        for (int i = 0; i < container.getAddressSize(); i++) {
            Address address = container.getAddress(i);
            GeocodedPoint waypoint = GeocodedPoint.createGeocoded(address.getLatitude(), address.getLongitude());
            waypoint.setName(address.getFeatureName());
            waypoint.setLabel(address.getThoroughfare());
            waypoints.add(waypoint);
        }
        for (int i = 0; i < container.getResultSize(); i++) {
            setLegFromResult(i, container.getResult(i));
        }
    }

}
