/*
 * Distance between two points, which ChainedReverseGeocoder compares against a radius.
 */
package com.zendelix.geocoding;

public interface DistanceMetric {

    double distance(GeoPoint source, GeoPoint target);

}
