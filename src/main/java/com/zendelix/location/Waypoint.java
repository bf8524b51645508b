/*
 * Wraps one geocoded point, set once at construction and handed out unchanged.
 */
package com.zendelix.location;

import com.zendelix.geocoding.GeocodedPoint;

/**
 * A point chosen on the map (a marker or a search result) to route from, to or through.
 */
public class Waypoint {
    private final GeocodedPoint point;

    public Waypoint(GeocodedPoint point) {
        this.point = point;
    }

    public GeocodedPoint getPoint() {
        return point;
    }
}
