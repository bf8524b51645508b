/*
 * Asks a list of reverse geocoders in the order they were added and returns the first answer that
 * passes an acceptance test, or null. A point is accepted when it is non-null, lies within the
 * radius by the configured distance metric, and has a name that does not start with "Unnamed ". A
 * rejected answer makes the chain move on to the next geocoder.
 */
package com.zendelix.geocoding;

import java.util.ArrayList;
import java.util.Iterator;

public class ChainedReverseGeocoder implements ReverseGeocoder {

    private DistanceMetric distanceMetric;

    private ArrayList<ReverseGeocoder> reverseGeocoders;

    private ChainedReverseGeocoder(DistanceMetric distanceMetric) {
        this.distanceMetric = distanceMetric;
        this.reverseGeocoders = new ArrayList<>();
    }

    public static ChainedReverseGeocoder createDefault() {
        return withMetric(new DistanceMetric() {
            @Override
            public double distance(GeoPoint source, GeoPoint target) {
                return GeoDistance.distanceBetween(source, target);
            }
        });
    }

    static ChainedReverseGeocoder withMetric(DistanceMetric metric) {
        return new ChainedReverseGeocoder(metric);
    }

    public ChainedReverseGeocoder addGeocoder(ReverseGeocoder reverseGeocoder) {
        reverseGeocoders.add(reverseGeocoder);

        return this;
    }

    /**
     * Uses a fixed radius of 50, which is meters under the ReverseGeocoder contract.
     */
    public GeocodedPoint reverseNearest(GeoPoint point) {
        return reverse(point, 50);
    }

    @Override
    public GeocodedPoint reverse(GeoPoint center, int radius) {
        GeocodedPoint point = null;

        Iterator<ReverseGeocoder> iterator = reverseGeocoders.iterator();

        // The check runs before each call, so the chain stops at the first acceptable answer. With
        // no geocoders the loop never runs and null is returned.
        while (!isAcceptable(point, center, radius) && iterator.hasNext()) {
            ReverseGeocoder reverseGeocoder = iterator.next();
            point = reverseGeocoder.reverse(center, radius);
        }

        // The loop also ends when the geocoders run out, which can leave the last, rejected answer
        // in point.
        if (!isAcceptable(point, center, radius)) {
            point = null;
        }

        return point;
    }

    private boolean isAcceptable(GeocodedPoint point, GeoPoint center, int radius) {
        boolean isAcceptable = false;

        if (point != null) {
            double distance = distanceMetric.distance(point, center);

            if (distance <= radius) {
                isAcceptable = true;
                if (point.getName() != null && point.getName().startsWith("Unnamed ")) {
                    isAcceptable = false;
                }
            }
        }

        return isAcceptable;
    }
}
