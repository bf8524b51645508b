package com.zendelix.geocoding;

import java.util.List;

/**
 * Turns free text into candidate points.
 */
public interface Geocoder {

    /**
     * Return {@link GeocodedPoint}s which match the search string.
     *
     * @return list with GeocodedPoint objects
     */
    List<GeocodedPoint> search(String input);
}
