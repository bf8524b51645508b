/*
 * Reverse geocodes a position to the nearest POI. It asks the server for the single closest object
 * within a radius, loads that object's details from local storage or fetches and stores them, and
 * returns a point at the object's coordinates. For anything that is not a tour, the point also
 * carries the title, the object id in the suburb field and the postal address.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.GeoPoint;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.geocoding.ReverseGeocoder;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.SessionManager;
import de.mirorix.objects.Address;
import de.mirorix.objects.DetailedTourOrPoi;

import java.io.InputStream;
import java.util.Set;

public class NearestPoiGeocoder implements ReverseGeocoder {

	private ApiClient api;
	private AppConfig settings;

	public NearestPoiGeocoder(Context context) {
		api = ApiClient.getInstance(context);
		settings = AppSettings.getAppConfig();
	}

	@Override
	public GeocodedPoint reverse(GeoPoint location, int precision) {
		StringBuilder apiUrl = new StringBuilder();

		apiUrl.append("/nearby/poi?");
		// lat+long
		apiUrl.append("location=" + SessionManager.formatCoordinate(location.getLatitude(), location.getLongitude()));

		// Umkreissuche
		apiUrl.append("&radius=" + Integer.toString(precision));
		apiUrl.append("&" + "sortby=distance&limit=1");
		apiUrl.append("&" + "key=" + settings.getApiKey());

		InputStream result = api.openStream(apiUrl.toString());

		GeocoderResults results = api.parse(result, GeocoderResults.class);

		// null is returned when the response cannot be parsed, carries no id, or the object cannot
		// be found locally or remotely.
		if (results != null) {
			DetailedTourOrPoi nearest = loadPoi(results.getFirstOoiId());

			if (nearest != null) {
				GeocodedPoint reverseResult = GeocodedPoint.createGeocoded(nearest.getLatitude(), nearest.getLongitude());

				// rename if it's a location
				if (!nearest.isTour()) {
					reverseResult.setName(nearest.getTitle());
					reverseResult.setSuburb(nearest.getId());
					Address address = nearest.getAddress();

					if (address != null) {
						reverseResult.setPostcode(address.getZipCode());
						reverseResult.setCity(address.getTown());
						reverseResult.setRoad(address.getStreet());
						reverseResult.setHouseNumber(address.getHouseNumber());
					}
				}

				return reverseResult;
			}
		}

		return null;
	}

	private DetailedTourOrPoi loadPoi(final String id) {
		DetailedTourOrPoi poi = null;

		if (id != null) {
			// The local store is tried first; on a miss the object is fetched, stored for next
			// time, and the first element of the returned set is used.
			poi = api.getStoredPoi(id);

			// fetch if first try was unsuccessful
			if (poi == null) {
				Set<DetailedTourOrPoi> pois = api.fetchPois(id);
				if (pois != null && pois.size() > 0) {
					api.storePois(pois);
					poi = pois.iterator().next();
				}
			}
		}

		return poi;
	}
}
