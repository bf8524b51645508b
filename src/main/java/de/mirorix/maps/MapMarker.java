/*
 * Turns a geocoded point and an icon resource into Google Maps MarkerOptions, and gives the point
 * a readable name for the UI.
 */
package de.mirorix.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.geocoding.GeocodedPoint;

/**
 * A place shown as a marker on the map (start or end of a route): the point and its icon.
 */
public class MapMarker {

	private final GeocodedPoint point;

	/**
	 * A drawable resource id, loaded by BitmapDescriptorFactory each time toMarkerOptions is
	 * called.
	 */
	private final int iconRes;

	public MapMarker(GeocodedPoint point, int iconRes) {
		this.point = point;
		this.iconRes = iconRes;
	}

	public GeocodedPoint getPoint() {
		return point;
	}

	public MarkerOptions toMarkerOptions() {
		Location location = point.toLocation();
		// The title is the raw point name, which may be null; getDisplayName gives the fallback
		// text.
		return new MarkerOptions()
				.position(new LatLng(location.getLatitude(), location.getLongitude()))
				.title(point.getName())
				.icon(BitmapDescriptorFactory.fromResource(iconRes));
	}

	/**
	 * The point's name, else its label, else its coordinates.
	 */
	public String getDisplayName(Context context) {
		String name = point.getName();
		if (name == null || name.isEmpty()) {
			name = point.getLabel();
		}
		if (name == null || name.isEmpty()) {
			Location location = point.toLocation();
			// Locale.US keeps a dot as the decimal separator; for example 46.4 and 11.5 give
			// "46.40000, 11.50000".
			name = String.format(java.util.Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
		}
		return name;
	}
}
