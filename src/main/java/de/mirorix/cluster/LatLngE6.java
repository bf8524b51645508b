/*
 * Immutable point in integer micro-degrees, converted from doubles or LatLng and back to LatLng.
 */
package de.mirorix.cluster;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.helpers.Tile2;

public class LatLngE6 {
    public final int latE6;
    public final int lngE6;

    public LatLngE6(int latE6, int lngE6) {
        this.latE6 = latE6;
        this.lngE6 = lngE6;
    }

    public LatLngE6(double lat, double lng) {
        // Store in micro degrees, NaN becomes Integer.MAX_VALUE
        latE6 = Double.isNaN(lat) ? Integer.MAX_VALUE : Tile2.toMicroDegrees(lat);
        lngE6 = Double.isNaN(lng) ? Integer.MAX_VALUE : Tile2.toMicroDegrees(lng);
    }
    
    public LatLngE6(LatLng latlon) {
        this.latE6 = Tile2.toMicroDegrees(latlon.latitude);
        this.lngE6 = Tile2.toMicroDegrees(latlon.longitude);
    }

    protected LatLng toLatLng() {
        // Divides by one million, so 52500000 becomes 52.5.
        return new LatLng(latE6/1000000.0, lngE6/1000000.0);
    }
}
