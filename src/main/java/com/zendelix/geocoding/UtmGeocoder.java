/*
 * Parses text giving a zone, band letter, easting and northing into at most one geocoded point. It
 * converts UTM on the WGS84 ellipsoid to latitude and longitude in degrees with the usual series
 * expansion. The point is named with its coordinates formatted back as UTM, and text that does not
 * match gives an empty list.
 */
package com.zendelix.geocoding;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.zendelix.format.CoordinateFormatter;
import com.zendelix.format2.FormatterFactory;
import com.zendelix.format2.RangeFormatter;

public class UtmGeocoder implements Geocoder {

    private RangeFormatter converter;

    public UtmGeocoder(Context context, Locale locale) {
        converter = FormatterFactory.of(context, locale)
                .createRangeFormatter();
    }

    @Override
    public List<GeocodedPoint> search(String input) {
        List<GeocodedPoint> results = new ArrayList<>();

        GeocodedPoint converted = parseUtm(input);
        if (converted != null) {
            results.add(converted);
        }

        return results;
    }

    private GeocodedPoint parseUtm(String line) {
        GeocodedPoint result = null;

        // There are four groups: for example, "32U 691000 5335000" gives zone 32, band U, easting
        // 691000 and northing 5335000. Only whole meters match, and the band letter must follow
        // the zone without a space.
        String regEx = "^\\s*(\\d{1,2})([a-zA-Z]{1})\\s*([0-9]+)\\s+([0-9]+)\\s*$";

        List<String> groups = RegexUtils.findGroups(line, regEx);

        if (groups.size() == 4) {
            int zone = Integer.parseInt(groups.get(0));
            String letter = groups.get(1).toUpperCase(Locale.getDefault());
            int east = Integer.parseInt(groups.get(2));
            int north = Integer.parseInt(groups.get(3));

            // The hemisphere comes from the band letter, so the flag is passed as false.
            result = utmToPoint(zone, letter, false, east, north);
            result.setName(converter.createRange(result.getLatitude(), result.getLongitude())
                    .setFormat(CoordinateFormatter.CoordinateFormat.UTM)
                    .formatCoordinate());
        }

        return result;
    }

    private static GeocodedPoint utmToPoint(int zone, String letter, boolean southernHemisphere, double easting,
            double northing) {
        // These are the UTM false easting and southern false northing in meters, followed by the
        // WGS84 equatorial radius and first eccentricity squared.
        double falseEasting = 500000.0;
        double falseNorthing = 10000000.0;
        double radiusWGS84 = 6378137.0;
        double phi1;
        double eSquared = 0.00669437999014;
        double eccentricPrimeSquared;
        double e1 = (1 - Math.sqrt(1 - eSquared)) / (1 + Math.sqrt(1 - eSquared));
        double n1;
        double t1;
        double c1;
        double r1;
        double d;

        zone--;
        // Central meridian of the zone: zone 32 becomes 31 after the decrement, giving 31 * 6 -
        // 180 + 3 = 9 degrees.
        double longOrigin = zone * 6 - 180 + 3.0;
        // latitude bands C to M lie in the southern hemisphere
        if ((letter != null && ((letter.charAt(0) >= 'c' && letter.charAt(0) <= 'm')
                || (letter.charAt(0) >= 'C' && letter.charAt(0) <= 'M')))
                || (letter == null && !southernHemisphere)) {
            // Removing the 10,000,000 m offset makes southern northings negative, measured from
            // the equator.
            northing -= falseNorthing;
        }

        eccentricPrimeSquared = eSquared / (1 - eSquared);

        // Dividing by the central scale factor 0.9996 gives the meridian arc length, from which mu
        // and the footpoint latitude phi1 follow.
        double m = northing / 0.9996;
        double mu =
                m / (radiusWGS84 * (1 - eSquared / 4 - 3 * eSquared * eSquared / 64 - 5 * eSquared * eSquared * eSquared /
                        256));

        phi1 = mu + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 /
                32) * Math.sin(4 * mu) + 151 * e1 * e1 * e1 / 96 * Math.sin(6 * mu);

        n1 = radiusWGS84 / Math.sqrt(1 - eSquared * Math.sin(phi1) * Math.sin(phi1));
        t1 = Math.tan(phi1) * Math.tan(phi1);
        c1 = eccentricPrimeSquared * Math.cos(phi1) * Math.cos(phi1);

        r1 = radiusWGS84 * (1 - eSquared) / Math.pow((1 - eSquared * Math.sin(phi1) * Math.sin(phi1)), 1.5);
        // Distance from the central meridian in units of the local radius. Easting 500000 gives d
        // = 0, and so a longitude equal to the central meridian.
        d = (easting - falseEasting) / (n1 * 0.9996);

        double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 -
                9 * eccentricPrimeSquared) * d * d * d * d / 24 + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 *
                eccentricPrimeSquared - 3 * c1 * c1) * d * d * d * d * d * d / 720);

        double lon = (d - (1 + 2 * t1 + c1) * d * d * d / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 *
                eccentricPrimeSquared + 24 * t1 * t1) * d * d * d * d * d / 120) / Math.cos(phi1);

        // The offset is in radians, so it is converted to degrees before the central meridian is
        // added; the latitude is converted the same way below.
        lon = longOrigin + lon * 180 / Math.PI;

        return GeocodedPoint.createGeocoded(lat * 180 / Math.PI, lon);
    }
}
