package com.zendelix.geocoding;

/**
 * Looks up an address or place for a coordinate.
 */
public interface ReverseGeocoder {

    /**
     * Return {@link GeocodedPoint} which matches the given coordinate
     * within the given radius in meters.
     *
     * @param center the coordinate
     * @param radius the radius in meters around the coordinate
     * @return a geocoded point or null
     */
    GeocodedPoint reverse(GeoPoint center, int radius);
}
