package de.mirorix.routing;

import android.location.Location;

import de.mirorix.routeguidance.RouteGeometry;

import java.util.List;
import java.util.TreeMap;

/**
 * Contains the routing context of a route: the type of routing, the default
 * leg setting, the time constraint and the locations of the legs.
 */
public class RouteContext {

    private String type;
    private RoutingSetting setting;
    private RoutingTimeConstraint timeConstraint;
    private TreeMap<Integer, List<Location>> legLocations;

    /**
     * Creates new context based on the given data sets.
     */
    public RouteContext(String type, RoutingSetting setting, TreeMap<Integer, List<Location>> legLocations, RoutingTimeConstraint timeConstraint) {
        this.type = type;
        this.setting = setting;
        this.legLocations = legLocations;
        this.timeConstraint = timeConstraint;
    }

    /**
     * Gets the type of routing used.
     */
    public String getType() {
        return type;
    }
    
    /**
     * Returns the cost function of the default leg setting.
     */
    public CostFunction getCostFunction() {
        // Without a default leg setting, the way network cost function is used.
        return setting != null ? setting.getCostFunction() : CostFunction.WayNetwork;
    }
    
    /**
     * Returns the speed of the default leg setting or the given default speed.
     */
    public float getSpeed(float defaultSpeed) {
        return setting != null ? setting.getSpeed() : defaultSpeed;
    }
    
    /**
     * Returns {@code true} if the route ends where it starts.
     */
    public boolean isRoundTrip() {
        boolean isRoundTrip = false;
        if (legLocations != null && legLocations.size() > 0) {
            List<Location> legStart = legLocations.get(0);
            List<Location> legEnd = legLocations.get(legLocations.size() - 1);
            if (legStart != null && legEnd != null && legStart.size() > 0 && legEnd.size() > 0) {
                // A round trip means the first point of the first leg and the last point of the
                // last leg are less than 1.0 apart.
                float distance = RouteGeometry.distanceBetween(legStart.get(0), legEnd.get(legEnd.size() - 1));
                if (distance < 1.0f) {
                    isRoundTrip = true;
                }
            }
        }
        return isRoundTrip;
    }

}
