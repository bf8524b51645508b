/*
 * Builds a manual geocoded marker at a tour's or POI's coordinates. Only non-tours get the title
 * as name and their id in the suburb field.
 */
package de.mirorix.location;

import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.objects.TourOrPoi;

public final class TourOrPoiMapper {

	public static GeocodedPoint toMarker(TourOrPoi poi) {
		GeocodedPoint marker = GeocodedPoint.createManual(poi.getLatitude(), poi.getLongitude());
		if (!poi.isTour()) {
			marker.setName(poi.getTitle());
			marker.setSuburb(poi.getId());
		}
		return marker;
	}

}
