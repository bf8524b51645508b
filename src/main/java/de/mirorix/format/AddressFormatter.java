/*
 * Builds a one-line text for a geocoded point from its name, its label or its street, postcode and
 * city, joined by a separator the caller chooses. When none of those parts is non-blank, it falls
 * back to a geographic coordinate string. The range formatter for that fallback is fetched once in
 * the constructor and reused by every method that needs it.
 */
package de.mirorix.format;

import android.content.Context;

import com.zendelix.format2.RangeFormatter;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.format.CoordinateFormatter.CoordinateFormat;

public class AddressFormatter {

    private RangeFormatter rangeFormatter;

    AddressFormatter(Context context) {
        FormatterFactory factory = FormatterFactory.getInstance(context);
        rangeFormatter = factory.ranges();
    }

    public static AddressFormatter create(Context context) {
        return new AddressFormatter(context);
    }

    public String format(GeocodedPoint location) {
        return formatAddress(location, ", ");
    }

    /**
     * A non-blank label wins over the structured parts, and then postcode, city, road and house
     * number are ignored. Example with ", ": name "Cafe", no label, road "Main St", number "5",
     * postcode "123", city "Town" gives "Cafe, Main St 5, 123 Town".
     */
    public String formatAddress(GeocodedPoint location, String separator) {
        String address = "";
        if (StringUtils.isNotBlank(location.getName())) {
            address = address.concat(location.getName());
        }
        if (StringUtils.isNotBlank(location.getLabel())) {
            // A label equal to the name is skipped so the same text is not printed twice.
            if (!location.getLabel().equals(location.getName())) {
                if (address.length() > 0) address = address.concat(separator);
                address = address.concat(location.getLabel());
            }
        } else {
            String city = location.getCity();
            if (StringUtils.isNotBlank(location.getPostcode()) && StringUtils.isNotBlank(city)) {
                city = location.getPostcode().concat(" ").concat(city);
            }
            String street = location.getRoad();
            if (StringUtils.isNotBlank(street) && StringUtils.isNotBlank(location.getHouseNumber())) {
                street = street.concat(" ").concat(location.getHouseNumber());
            }
            // A street with no city is dropped; only "street, city" or the city alone is appended.
            if (StringUtils.isNotBlank(street) && StringUtils.isNotBlank(city)) {
                if (address.length() > 0) address = address.concat(separator);
                address = address.concat(street).concat(separator).concat(city);
            } else if (StringUtils.isNotBlank(city)) {
                if (address.length() > 0) address = address.concat(separator);
                address = address.concat(city);
            }
        }
        // Text that is blank or only whitespace switches to the coordinate string.
        if (!StringUtils.isNotBlank(address)) {
            address = formatGeographic(location);
        }
        return address;
    }

    /**
     * Returns the name unless it equals the coordinate string; a null name comes back as null
     * without the coordinates being computed.
     */
    public String nameIfDistinct(GeocodedPoint location) {
        String name = location.getName();
        if (name == null || !name.equals(formatGeographic(location))) {
            return name;
        }
        return null;
    }

    /**
     * Unlike formatAddress, only a null name triggers the fallback; an empty or blank name is
     * returned unchanged.
     */
    public String nameOrGeographic(GeocodedPoint location) {
        String geoLoc = location.getName();
        if (geoLoc == null) {
            geoLoc = formatGeographic(location);
        }
        return geoLoc;
    }

    private String formatGeographic(GeocodedPoint location) {
        return rangeFormatter.createRange(location.getLatitude(), location.getLongitude())
                .withFormat(CoordinateFormat.GEOGRAPHIC)
                .formatCoordinate();
    }
}
