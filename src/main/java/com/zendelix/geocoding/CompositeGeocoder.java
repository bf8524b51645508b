/*
 * Runs a forward search across several geocoders in the order they were added and merges their
 * results into one list. Primary geocoders are always asked. A fallback is asked only while the
 * combined list is still empty, so a fallback added first runs, while one added after a primary
 * that found something is skipped.
 */
package com.zendelix.geocoding;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

import com.zendelix.framework.util.StringUtils;

public class CompositeGeocoder implements Geocoder {

    private List<Pair<Geocoder, Boolean>> geocoders;

    private CompositeGeocoder() {
        this.geocoders = new ArrayList<>();
    }

    public static CompositeGeocoder create() {
        return new CompositeGeocoder();
    }

    public CompositeGeocoder addPrimary(Geocoder geocoder) {
        geocoders.add(new Pair<>(geocoder, true));

        return this;
    }

    public CompositeGeocoder addFallback(Geocoder geocoder) {
        geocoders.add(new Pair<>(geocoder, false));

        return this;
    }

    @Override
    public List<GeocodedPoint> search(String input) {
        if (input == null) {
            throw new IllegalArgumentException("input == null");
        }

        List<GeocodedPoint> results = new ArrayList<>();

        // fallback geocoders are only asked while nothing has been found yet
        for (Pair<Geocoder, Boolean> pair : geocoders) {
            if (pair.second || results.size() == 0) {
                List<GeocodedPoint> next = searchIn(pair.first, input);
                if (next.size() > 0) {
                    results = mergeResults(results, next);
                }
            }
        }

        return results;
    }

    /**
     * Copies the geocoder's answer into a fresh list and turns a null reply into an empty one.
     */
    private List<GeocodedPoint> searchIn(Geocoder geocoder, String input) {
        List<GeocodedPoint> results = new ArrayList<>();
        List<GeocodedPoint> next = geocoder.search(input);

        if (next != null && next.size() > 0) {
            results.addAll(next);
        }

        return results;
    }

    /**
     * Appends each incoming point whose name matches, by StringUtils.equalsNullSafe, no point
     * already in results. Because results grows as it goes, repeats within merge are dropped too.
     * The given list is changed in place and returned.
     */
    private List<GeocodedPoint> mergeResults(List<GeocodedPoint> results, List<GeocodedPoint> merge) {
        for (GeocodedPoint current : merge) {
            boolean found = true;
            for (GeocodedPoint result : results) {
                if (StringUtils.equalsNullSafe(result.getName(), current.getName())) {
                    found = false;
                    break;
                }
            }
            if (found) {
                results.add(current);
            }
        }

        return results;
    }
}
