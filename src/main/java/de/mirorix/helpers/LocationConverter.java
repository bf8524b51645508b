/*
 * Static converters that copy only latitude and longitude from Android Location or GeoPoint into
 * map LatLng or RoutingAddress objects. Altitude, accuracy and time are dropped.
 */
package de.mirorix.helpers;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zendelix.geocoding.GeoPoint;

import de.mirorix.objects.RoutingAddress;

import java.util.Locale;

/**
 * Converts positions between the location, map and routing types.
 */
public class LocationConverter {

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng toLatLng(GeoPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * A routing address holding only the position of the location.
     */
    public static RoutingAddress toRoutingAddress(Location location) {
        // The address uses the device locale and has only coordinates, with no street or name.
        RoutingAddress address = new RoutingAddress(Locale.getDefault());
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        return address;
    }
}
