/*
 * Computes the distance between two points with Android's Location.distanceTo, in meters.
 */
package com.zendelix.geocoding;

import android.location.Location;

public final class GeoDistance {

    public static double distanceBetween(GeoPoint source, GeoPoint target) {
        return distanceWithMetric(createMetric(), source, target);
    }

    static double distanceWithMetric(DistanceMetric metric, GeoPoint source, GeoPoint target) {
        return metric.distance(source, target);
    }

    private static DistanceMetric createMetric() {
        return new DistanceMetric() {
            @Override
            public double distance(GeoPoint source, GeoPoint target) {
                if (source != null && target != null && source.isValid() && target.isValid()) {
                    Location location1 = source.toLocation();
                    Location location2 = target.toLocation();
                    // distanceTo returns a float, which is widened to double here.
                    return location1.distanceTo(location2);
                }
                // Null or out-of-range points get Double.MAX_VALUE, so they fail any radius
                // comparison, such as the one in ChainedReverseGeocoder.
                return Double.MAX_VALUE;
            }
        };
    }
}
