/*
 * Turns free text holding a latitude/longitude pair into at most one geocoded point, named with
 * its coordinates in decimal format. A hemisphere letter may stand before or after each number,
 * and commas may serve as decimal marks. Text that does not match, does not parse or is out of
 * range yields an empty list.
 */
package com.zendelix.geocoding;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.zendelix.format.CoordinateFormatter;
import com.zendelix.format2.FormatterFactory;
import com.zendelix.format2.RangeFormatter;

public class CoordinateGeocoder implements Geocoder {

    private RangeFormatter converter;

    public CoordinateGeocoder(Context context, Locale locale) {
        converter = FormatterFactory.of(context, locale)
                .createRangeFormatter();
    }

    @Override
    public List<GeocodedPoint> search(String input) {
        List<GeocodedPoint> results = new ArrayList<>();

        GeocodedPoint converted = parseCoordinates(input);
        if (converted != null && converted.isValid()) {
            results.add(converted);
        }

        return results;
    }

    private GeocodedPoint parseCoordinates(String line) {
        GeocodedPoint result = null;

        // There are six capture groups: an optional letter, a number and an optional letter for
        // each value. The first number is lazy, so "48,5 11,2" splits at the space into 48,5 and
        // 11,2 rather than at the first comma.
        String regEx = "^\\s*([NnSsOoEeWw]?)\\s*([-0-9.,]+?)\\s*([NnSsOoEeWw]?)[\\s,]+([NnSsOoEeWw]?)\\s*([-0-9.,]+)\\s*([NnSsOoEeWw]?)\\s*$";

        List<String> groups = RegexUtils.findGroups(line, regEx);

        if (groups.size() == 6) {
            String string1 = groups.get(1).replaceAll(",", ".");
            String string2 = groups.get(4).replaceAll(",", ".");

            try {
                double input1 = Double.parseDouble(string1);
                double input2 = Double.parseDouble(string2);

                String altString1 = groups.get(0);
                String altString2 = groups.get(3);

                // A value's letter is taken from before its number, or from after it when none
                // precedes.
                if (altString1.isEmpty()) altString1 = groups.get(2);
                altString1 = altString1.toLowerCase(Locale.getDefault());

                if (altString2.isEmpty()) altString2 = groups.get(5);
                altString2 = altString2.toLowerCase(Locale.getDefault());

                double lat;
                double lng;
                String s1;
                String s2;

                // a leading east/west marker means the longitude was given first
                if (altString1.equals("o") || altString1.equals("e") || altString1.equals("w")) {
                    lng = input1;
                    lat = input2;
                    s1 = altString2;
                    s2 = altString1;
                } else {
                    lat = input1;
                    lng = input2;
                    s1 = altString1;
                    s2 = altString2;
                }

                // For "S 33.9 E 18.4", s1 is "s", so latitude 33.9 becomes -33.9 and longitude
                // 18.4 is kept. A value that is already negative is left as is.
                if (!s1.isEmpty()) {
                    if (s1.equals("s") && lat > 0) {
                        lat = -lat;
                    }
                }

                if (!s2.isEmpty()) {
                    // Only "w" flips the longitude; "e" and "o" only decide the order above.
                    if (s2.equals("w") && lng > 0) {
                        lng = -lng;
                    }
                }

                result = GeocodedPoint.createGeocoded(lat, lng);

                result.setName(converter.createRange(lat, lng)
                        .setFormat(CoordinateFormatter.CoordinateFormat.DECIMAL)
                        .formatCoordinate());
            } catch (NumberFormatException n) {
                // A number such as "1.2.3" passes the regex but fails parseDouble, so result stays
                // null.
                n.printStackTrace();
            }
        }

        return result;
    }
}
