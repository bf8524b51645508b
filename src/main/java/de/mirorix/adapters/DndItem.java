/*
 * Holds one geocoded waypoint as a row of the drag-and-drop route list.
 */
package de.mirorix.adapters;

import com.zendelix.geocoding.GeocodedPoint;

public class DndItem {

    private GeocodedPoint route;

    public DndItem(GeocodedPoint route) {
        this.route = route;
    }

    public GeocodedPoint getRoute() {
        return route;
    }
}
