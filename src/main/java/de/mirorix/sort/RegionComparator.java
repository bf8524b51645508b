/*
 * Ranks geocoder regions by how well they match a search query. compareRegions runs a fixed chain
 * of tests. First come name equal to the query, name starting with it, and the query standing as
 * its own word in the name. The same prefix and word tests follow on the geocoder result, then the
 * higher level, then German collation of the names. A test decides only when exactly one side
 * passes it; when both pass or neither does, the next test runs.
 */
package de.mirorix.sort;

import de.mirorix.objects.GeocoderRegion;

import java.util.Comparator;
import java.util.Locale;

public class RegionComparator implements Comparator {

    private String query;
    private StringComparator collator;

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareRegions((GeocoderRegion) lhs, (GeocoderRegion) rhs);
    }

    public RegionComparator(String query) {
        if (query != null) {
            // The query is lowercased once with the default locale, and names are lowercased the
            // same way on each check, so all matching ignores case.
            this.query = query.toLowerCase(Locale.getDefault());
        }

        this.collator = new StringComparator();
    }

    public int compareRegions(GeocoderRegion lhs, GeocoderRegion rhs) {
        int result = -1;

        if (equalsQuery(lhs.getName()) && !equalsQuery(rhs.getName())) {
            result = -1;
        } else if (!equalsQuery(lhs.getName()) && equalsQuery(rhs.getName())) {
            result = 1;
        } else if (startsWithQuery(lhs.getName()) && !startsWithQuery(rhs.getName())) {
            result = -1;
        } else if (!startsWithQuery(lhs.getName()) && startsWithQuery(rhs.getName())) {
            result = 1;
        } else if (containsQuery(lhs.getName()) && !containsQuery(rhs.getName())) {
            result = -1;
        } else if (!containsQuery(lhs.getName()) && containsQuery(rhs.getName())) {
            result = 1;
        } else if (startsWithQuery(lhs.getGeocoderResult()) && !startsWithQuery(rhs.getGeocoderResult())) {
            result = -1;
        } else if (!startsWithQuery(lhs.getGeocoderResult()) && startsWithQuery(rhs.getGeocoderResult())) {
            result = 1;
        } else if (containsQuery(lhs.getGeocoderResult()) && !containsQuery(rhs.getGeocoderResult())) {
            result = -1;
        } else if (!containsQuery(lhs.getGeocoderResult()) && containsQuery(rhs.getGeocoderResult())) {
            result = 1;
        } else if (lhs.getLevel() > rhs.getLevel()) {
            result = -1;
        } else if (lhs.getLevel() < rhs.getLevel()) {
            result = 1;
        } else {
            result = collator.compareStrings(lhs.getName(), rhs.getName());
        }

        return result;
    }

    private boolean equalsQuery(String string) {
        return string.toLowerCase(Locale.getDefault()).equals(query);
    }

    private boolean startsWithQuery(String string) {
        return string.toLowerCase(Locale.getDefault()).startsWith(query);
    }

    private boolean containsQuery(String string) {
        string = string.toLowerCase(Locale.getDefault());
        // With the query "berg", "Bad Berg", "Berg-Nord" and "Heidelberg" (through endsWith) all
        // match. "Bergen" fails here and passes only the prefix test.
        return string.contains(" " + query) || string.contains(query + " ")
                || string.contains("-"+query) || string.contains(query+"-")
                || string.endsWith(query);
    }
}
