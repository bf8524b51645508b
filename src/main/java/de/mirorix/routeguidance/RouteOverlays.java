/*
 * Creates map overlay options for guidance: the full route, the current segment, crossing markers,
 * the position marker and a connector line from the position to the route. The zIndex values stack
 * them: full route at 2, current segment at 3, connector at 4. Both route lines are 12 dp wide,
 * converted with the application context.
 */
package de.mirorix.routeguidance;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.LocationConverter;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlays {


	public static PolylineOptions createPolylineFromString(String pointString) {
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.zIndex(2);
		polylineOptions.color(Color.argb(200, 255, 50, 50));
		polylineOptions.width(DisplayUtils.dpToPx(MyApplication.getAppContext(), 12f));
		// Uses the same longitude,latitude pair format that RouteBuilder parses, so index 1 is
		// latitude.
		String[] pointStrings = pointString.split(" ");
		for (int i = 0; i < pointStrings.length; i++) {
			String position = pointStrings[i];
			String[] part = position.split(",");
			LatLng latLng = new LatLng(Double.valueOf(part[1]), Double.valueOf(part[0]));
			polylineOptions.add(latLng);
		}
		return polylineOptions;
	}


	public static ArrayList<MarkerOptions> createCrossingMarkers(List<Location> points) {
		ArrayList<MarkerOptions> ret = new ArrayList<MarkerOptions>();
		for (Location loc : points) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(LocationConverter.toLatLng(loc));
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.flat(true);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.routeguidance_crossing));
			ret.add(markerOptions);
		}
		return ret;
	}

	public static MarkerOptions createPositionMarker(Location position) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(LocationConverter.toLatLng(position));
		markerOptions.flat(true);
		markerOptions.anchor(0.5f, 0.5f);
		// A position with a bearing gets the moving icon rotated to that bearing; otherwise the
		// static icon without rotation.
		if (position.hasBearing()) {
			markerOptions.rotation(position.getBearing());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.routeguidance_position_moving));
		} else {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.routeguidance_position));
		}
		return markerOptions;
	}


	public static PolylineOptions createConnectorLine(Location current, Location closest) {
		PolylineOptions polylineOptions = null;
		// Returns null when either end is missing.
		if (current != null && closest != null) {
			polylineOptions = new PolylineOptions();
			polylineOptions.zIndex(4);
			polylineOptions.color(Color.BLACK);
			// Scales the PolylineOptions default width rather than the 12 dp used for the route
			// lines.
			polylineOptions.width(polylineOptions.getWidth() * 0.7f);
			polylineOptions.add(LocationConverter.toLatLng(current));
			polylineOptions.add(LocationConverter.toLatLng(closest));
		}
		return polylineOptions;
	}


	public static PolylineOptions createRoutePolyline(List<Location> points) {
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.zIndex(3);
		// Same opacity as the full route but a darker color, so the current segment stands out on
		// top of it.
		polylineOptions.color(Color.argb(200, 85, 0, 0));
		polylineOptions.width(DisplayUtils.dpToPx(MyApplication.getAppContext(), 12f));
		for (Location location : points) {
			polylineOptions.add(LocationConverter.toLatLng(location));
		}
		return polylineOptions;
	}


}
