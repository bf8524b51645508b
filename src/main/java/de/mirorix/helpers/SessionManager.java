package de.mirorix.helpers;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zendelix.geocoding.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Static utility functions for tracking paths
 */
public class SessionManager {
    /**
     * Returns geometry coordinate formatted as "longitude,latitude,altitude"
     *
     * @param place place
     * @return coordinate string
     */
    public static String formatCoordinate(final Location place) {
        return formatCoordinate(place, false);
    }

    /**
     * Returns geometry coordinates formatted as "whitespace-separated longitude,latitude,altitude"
     *
     * @param places places
     * @return coordinates string
     */
    public static String formatCoordinates(final List<Location> places) {
        return formatCoordinates(places, false);
    }

    /**
     * Returns geometry coordinates formatted as "whitespace-separated longitude,latitude,altitude,time"
     *
     * @param places places
     * @return coordinates string
     */
    public static String formatCoordinatesWithTime(final List<Location> places) {
        return formatCoordinates(places, true);
    }

    /**
     * Returns the geometry coordinate of the points "longitude,latitude,altitude"
     *
     * @param intermediatePoint GeoPoint
     * @return Coordinate string
     */
    public static String formatTrack(final GeoPoint intermediatePoint) {
        return formatCoordinate(intermediatePoint.toLocation(), false);
    }

    /**
     * Returns geometry coordinate formatted as "longitude,latitude,altitude"
     *
     * @return coordinate string
     */
    public static String formatCoordinate(final double latitude, final double longitude) {
        // Only latitude and longitude are set, so the result has no altitude field, e.g. (47.5,
        // 10.2) gives "10.2,47.5".
        Location place = new Location("geometry");
        place.setLatitude(latitude);
        place.setLongitude(longitude);

        return formatCoordinate(place);
    }

    /**
     * Returns a list of places parsed from an OA geometry coordinates string
     *
     * @param str geometry string
     * @return locations
     */
    public static ArrayList<Location> parseLocations(final String str) {

        ArrayList<Location> locations = new ArrayList<Location>();

        if (str == null) {
            return locations;
        }

        // Points are separated by single spaces and each point lists longitude first, then
        // latitude, e.g. "10.2,47.5,812".
        String[] places = str.split(" ");

        for (int j = 0; j < places.length; j++) {
            String[] coordinates = places[j].split(",");

            // A point with fewer than two fields is skipped, but a non-numeric longitude or
            // latitude throws NumberFormatException out of this method.
            if (coordinates == null || coordinates.length < 2) {
                continue;
            }

            // The provider name carries the token index, so skipped tokens leave gaps in the
            // numbering.
            Location place = new Location("location_" + j);

            place.setLongitude(Double.parseDouble(coordinates[0]));
            place.setLatitude(Double.parseDouble(coordinates[1]));

            // An altitude that is missing, blank, unparsable or NaN is left unset, so
            // hasAltitude() stays false for that point.
            if (coordinates.length > 2 && coordinates[2] != null && !coordinates[2].trim().equals("")) {
                try {
                    double alti = Double.parseDouble(coordinates[2]);
                    if (!Double.isNaN(alti)) {
                        place.setAltitude(alti);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (coordinates.length > 3) {
                    try {
                        // The fourth field is read as epoch milliseconds; a decimal value such as
                        // "1.5E9" is taken as seconds and multiplied by 1000.
                        place.setTime(Long.parseLong(coordinates[3]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        try {
                            place.setTime(((long) Double.parseDouble(coordinates[3])) * 1000);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            locations.add(place);
        }

        return locations;
    }

    public static List<LatLng> parseLatLngs(final String str) {

        List<LatLng> positions = new ArrayList<LatLng>();

        if (str == null) {
            return positions;
        }

        String[] places = str.split(" ");

        for (int j = 0; j < places.length; j++) {
            LatLng loc = parseLatLng(places[j]);
            if (loc != null)
                positions.add(loc);
        }

        return positions;
    }

    public static List<LatLng> parseLatLngsSampled(final String str, final int minSize) {

        List<LatLng> positions = new ArrayList<LatLng>();

        if (str == null) {
            return positions;
        }

        String[] places = str.split(" ");

        int skip = 0;

        // skip stays 0 unless there are more than minSize points; minSize 0 with a non-empty
        // string divides by zero.
        if (places.length > minSize) {
            // For example 1000 points and minSize 300 give skip 3, so every fourth point is kept,
            // 250 in all, which may be fewer than minSize.
            skip = places.length / minSize;
        }

        for (int j = 0; j < places.length; j = j + skip + 1) {
            LatLng loc = parseLatLng(places[j]);
            if (loc != null)
                positions.add(loc);
        }

        return positions;
    }

    public static LatLng parseLatLng(final String location) {

        // A null argument throws here; unlike parseLocations there is no null check.
        String[] coordinates = location.split(",");

        if (coordinates == null || coordinates.length < 2) {
            return null;
        }

        // LatLng takes latitude first, so the two fields are swapped from their longitude,latitude
        // order in the string.
        return new LatLng(Double.parseDouble(coordinates[1]), Double.parseDouble(coordinates[0]));
    }

    /**
     * Decodes a compressed geometry (Google format, URL "query safe" variant)
     * into a list of coordinates.
     *
     * @param encodedString The encoded polyline.
     * @return An OA string ("lon,lat lon,lat").
     */
    public static String decodePolyline(final String encodedString) {
        if ((encodedString == null) || (encodedString.isEmpty())) {
            return null;
        }

        int index = 0;
        int lat = 0, lng = 0;
        final int len = encodedString.length();
        final StringBuilder sb = new StringBuilder();

        while (index < len) {
            int b;
            int shift = 0;
            int result = 1;
            do {
                // Each 5-bit chunk is stored as char minus 63, and the extra -1 together with
                // result starting at 1 cancels out. A chunk with b >= 0x1f carries a continuation
                // bit; truncated input throws StringIndexOutOfBoundsException.
                b = encodedString.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The lowest bit holds the sign and the value is zig-zag encoded, so the decoded delta
            // is added to the running latitude.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 1;
            do {
                b = encodedString.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            if (sb.length() > 0) {
                sb.append(" ");
            }

            // Values are stored in units of 1e-5 degrees, e.g. 4750000 gives 47.5. Longitude is
            // written first, to match the format used by parseLocations.
            sb.append(Double.toString(lng * 1e-5));
            sb.append(",");
            sb.append(Double.toString(lat * 1e-5));
        }

        return sb.toString();
    }

    /**
     * Encodes a geometry string to a compressed geometry (Google format, URL "query safe" variant)
     *
     * @param path list of coordinates
     * @return The encoded polyline.
     */
    public static String encodePolyline(final String path) {

        List<Location> track = parseLocations(path);

        final StringBuffer str = new StringBuffer();

        // Each point is stored as the difference from the previous one, so the first delta is
        // taken from 0,0.
        long lastLat = 0;
        long lastLon = 0;
        for (final Location place : track) {
            // Rounding to 1e-5 degrees is the precision of this format, so encoding then decoding
            // loses anything finer.
            final long lat = Math.round(place.getLatitude() * 1e5);
            final long lng = Math.round(place.getLongitude() * 1e5);

            encodeValue(lat - lastLat, str);
            encodeValue(lng - lastLon, str);

            lastLon = lng;
            lastLat = lat;
        }
        return str.toString();
    }

    /**
     * Helper function for {@link #encodePolyline(String)}
     */
    private static void encodeValue(long value, final StringBuffer str) {
        if (value < 0) {
            // Zig-zag encoding keeps the sign in bit 0, e.g. -3 becomes ~(-6), which is 5.
            value = ~(value << 1);
        } else {
            value <<= 1;
        }

        // Chunks go out low bits first, and 0x20 marks that more chunks follow; the 63 offset
        // keeps every character printable.
        while (value >= 0x20) {
            str.append(Character.toChars((int) ((0x20 | (value & 0x1f)) + 63)));
            value >>= 5;
        }

        str.append(Character.toChars((int) (value + 63)));
    }

    /**
     * Returns the lowest altitude of the locations.
     *
     * @param locations Locations
     * @return The min altitude
     */
    public static double minAltitude(final List<Location> locations) {

        if (locations.size() > 0) {
            double minAltitude = locations.get(0).getAltitude();

            for (int i = 1; i < locations.size(); i++) {
                if (locations.get(i).getAltitude() < minAltitude) {
                    minAltitude = locations.get(i).getAltitude();
                }
            }

            return minAltitude;
        }

        // An empty list gives 0, which cannot be told apart from a real altitude of 0.
        return 0;
    }

    /**
     * Returns the highest altitude of the locations.
     *
     * @param locations Locations
     * @return The max altitude
     */
    public static double maxAltitude(final List<Location> locations) {

        if (locations.size() > 0) {
            double maxAltitude = locations.get(0).getAltitude();

            for (int i = 1; i < locations.size(); i++) {
                if (locations.get(i).getAltitude() > maxAltitude) {
                    maxAltitude = locations.get(i).getAltitude();
                }
            }

            return maxAltitude;
        }

        return 0;
    }

    /**
     * Returns an altitude profile for the locations
     *
     * @param locations Locations
     * @return The altitude values
     */
    public static List<Double> getAltitudes(final List<Location> locations) {

        final List<Double> altitudes = new ArrayList<Double>();

        for (final Location place : locations) {
            altitudes.add(place.getAltitude());
        }

        return altitudes;
    }

    /**
     * Calculates the elevation gain and loss from a vector of locations.
     *
     * @param locations Locations
     * @return The ascent and descent of the path
     * @deprecated Should not be used
     */
    @Deprecated
    public static double[] calculateElevationGainLoss(final Vector<Location> locations) {
        double elevationGain = 0;
        double elevationLoss = 0;

        // With fewer than two locations the result is {0, 0}.
        if (locations.size() > 1) {

            List<List<Location>> clusters = new ArrayList<List<Location>>();
            Location prevPlace = locations.get(0);
            List<Location> cluster = new ArrayList<Location>();
            cluster.add(prevPlace);
            clusters.add(cluster);

            for (int i = 1; i < locations.size(); i++) {
                if (!locations.get(i).hasAltitude()) {
                    continue;
                }

                // A point joins the newest cluster when it lies within 50 m of that cluster's
                // first point; points without altitude are ignored.
                if (locations.get(i).distanceTo(clusters.get(clusters.size() - 1).get(0)) < 50) {
                    // Add point to existing cluster:
                    clusters.get(clusters.size() - 1).add(locations.get(i));
                } else {
                    // Add point to new cluster:
                    cluster = new ArrayList<Location>();
                    cluster.add(locations.get(i));
                    clusters.add(cluster);
                }
            }

            // The first cluster starts with the first location, so the comparison begins at that
            // location's altitude even if hasAltitude() is false.
            double prevAlti = prevPlace.getAltitude();

            for (List<Location> lc : clusters) {
                double meanAltitude = 0;

                for (int i = 0; i < lc.size(); i++) {
                    meanAltitude += lc.get(i).getAltitude();
                }

                meanAltitude /= lc.size();

                if (meanAltitude >= prevAlti) {
                    elevationGain += (meanAltitude - prevAlti);
                } else {
                    elevationLoss += (prevAlti - meanAltitude);
                }

                prevAlti = meanAltitude;
            }
        }

        double[] data = {elevationGain, elevationLoss};

        return data;
    }

    /**
     * Returns the ascent of the path from a geometry string
     *
     * @param geometry Geometry string
     * @return Ascent
     */
    public static double calculateAscent(final String geometry) {
        return calculateAscent(parseLocations(geometry));
    }

    /**
     * Returns the descent of the path from a geometry string
     *
     * @param geometry Geometry string
     * @return Descent
     */
    public static double calculateDescent(final String geometry) {
        List<Location> locations = parseLocations(geometry);

        // Descent is the ascent of the reversed track, so both use the same thresholds.
        Collections.reverse(locations);

        return calculateAscent(locations);
    }

    public static int minAltitudeOf(final String geom) {
        return Tile2.roundToInt(minAltitude(parseLocations(geom)));
    }

    public static int maxAltitudeOf(final String geom) {
        return Tile2.roundToInt(maxAltitude(parseLocations(geom)));
    }

    private static String formatCoordinate(final Location place, final boolean withTime) {
        StringBuilder out = new StringBuilder();

        out.append(Double.toString(place.getLongitude()));
        out.append(",");
        out.append(Double.toString(place.getLatitude()));

        if (place.hasAltitude()) {
            out.append(",");
            // The altitude is truncated to whole metres, e.g. 812.9 becomes 812.
            out.append(Integer.toString((int) place.getAltitude()));
        }

        // A time is written only when it is positive. Altitude 0 is filled in when missing so that
        // the time stays in the fourth field, where parseLocations looks for it.
        if (withTime && place.getTime() > 0) {
            if (!place.hasAltitude()) {
                out.append(",");  // Add 0 altitude
                out.append("0");
            }
            out.append(",");
            out.append(Long.toString(place.getTime()));
        }
        return out.toString();
    }

    private static String formatCoordinates(final List<Location> places, final boolean withTime) {
        // A null or empty list gives an empty string.
        if (places == null || places.size() == 0) {
            return "";
        }

        StringBuilder out = new StringBuilder();

        out.append(formatCoordinate(places.get(0), withTime));

        for (int i = 1; i < places.size(); i++) {
            out.append(" ");
            out.append(formatCoordinate(places.get(i), withTime));
        }

        return out.toString();
    }

    /**
     * Gets the sum of the ascent of the elevations connected by line.
     *
     * @param locations Locations
     * @return The ascent
     */
    private static double calculateAscent(final List<Location> locations) {
        double ascent = 0;

        // Fewer than two points, or a profile where every altitude is 0, gives 0.
        if (locations.size() < 2 // Leere Geometrien sind 0,0
                || (minAltitude(locations) == 0 && maxAltitude(locations) == 0)) { // Bei Geometrien ohne Höhenprofil
            return ascent;
        }

        double totalAsc = 0;
        double diffAscent = 0;
        double gwAsc = 0;
        double gwDes = 0;
        double maxAlti = maxAltitude(locations);
        double minAlti = minAltitude(locations);

        for (int i = 1; i < locations.size(); i++) {
            double alti = locations.get(i).getAltitude();
            double alti2 = locations.get(i - 1).getAltitude();
            // Changes build up until they cross a threshold, which damps noise. After a counted
            // climb a drop has to reach 30 m before it counts as a valley, and after a valley a
            // rise must reach 30 m before it is counted. Hitting the overall max or min altitude
            // always closes the current run.
            diffAscent += (alti - alti2);
            // maximale Höhe oder Gipfel
            if (diffAscent >= gwAsc || alti == maxAlti) {
                totalAsc += diffAscent;
                diffAscent = 0;
                gwAsc = 0;
                gwDes = -30;
                //min oder Talsohle
            } else if (diffAscent <= gwDes || alti == minAlti) {
                diffAscent = 0;
                gwDes = 0;
                gwAsc = 30;
            }
        }

        // letzter Anstieg des Tracks
        if (diffAscent > 0) {
            totalAsc += diffAscent;
        }

        ascent = totalAsc;

        return ascent;
    }
}
