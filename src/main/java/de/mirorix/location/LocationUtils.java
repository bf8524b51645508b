/*
 * Static helpers that turn app waypoints and POIs into Android Location objects. distanceTo
 * returns meters from the cached tracker location. It returns Float.MAX_VALUE when no location is
 * cached or when the POI sits at exactly 0,0, which is treated as having no coordinates.
 */
package de.mirorix.location;

import android.location.Location;

import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;

public abstract class LocationUtils {

	public static Location toLocation(GPXWaypoint gpxWaypoint){
		Location location = new Location("Waypoint");
		location.setLatitude(gpxWaypoint.getLatitude());
		location.setLongitude(gpxWaypoint.getLongitude());
		return location;
	}

	public static float distanceTo(TourOrPoi poi) {
		Location currentLocation = LocationTracker.getInstance().getLocation();
		if (currentLocation != null && (poi.getLongitude() != 0 || poi.getLatitude() != 0)) {
			Location poiLocation = new Location("tmp");
			poiLocation.setLongitude(poi.getLongitude());
			poiLocation.setLatitude(poi.getLatitude());
			return currentLocation.distanceTo(poiLocation);
		} else {
			return Float.MAX_VALUE;
		}
	}
}
