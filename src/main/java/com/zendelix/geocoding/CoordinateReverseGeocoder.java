/*
 * Returns a nameless point at the query's own coordinates and ignores the radius, or returns null
 * when those coordinates are out of range.
 */
package com.zendelix.geocoding;

public class CoordinateReverseGeocoder implements ReverseGeocoder {

    @Override
    public GeocodedPoint reverse(GeoPoint center, int radius) {
        GeocodedPoint geocodedPoint = GeocodedPoint.createGeocoded(center.getLatitude(), center.getLongitude());

        return !geocodedPoint.isValid() ? null : geocodedPoint;
    }
}
