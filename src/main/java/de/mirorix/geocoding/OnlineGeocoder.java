/*
 * Sends the typed text to the server's POI geocoding endpoint for the configured project, asking
 * for up to five results with fallback enabled, and converts the parsed response into points. It
 * returns null when the response cannot be parsed and an empty list when the server reports no
 * usable result.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.Geocoder;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Delegates the geocoding request to the server.
 */
public class OnlineGeocoder implements Geocoder {

	private ApiClient api;
	private AppConfig settings;

	public OnlineGeocoder(Context context) {
		api = ApiClient.getInstance(context);
		settings = AppSettings.getAppConfig();
	}

	@Override
	public List<GeocodedPoint> search(String input) {
		try {
			StringBuilder apiUrl = new StringBuilder("geocode/poi?");
			apiUrl.append("project=").append(settings.getProjectId());
			// Encoded as UTF-8, so "a b" becomes "a+b"; every Java platform must support UTF-8, so
			// the catch below is not reached in practice.
			apiUrl.append("&q=" + URLEncoder.encode(input, "UTF-8"));
			apiUrl.append("&limit=5");
			apiUrl.append("&fallback=true");
			apiUrl.append("&key=" + settings.getApiKey());

			InputStream result = api.openApiStream(apiUrl.toString());
			GeocoderResults results = api.parse(result, GeocoderResults.class);
			if (results != null) {
				return results.getAddresses();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
