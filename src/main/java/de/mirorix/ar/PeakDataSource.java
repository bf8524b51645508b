package de.mirorix.ar;

import android.content.Context;
import android.graphics.Color;

import com.zendelix.framework.util.IOUtils;
import com.zendelix.framework.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The named summits with a known height within the AR range, from OpenStreetMap (Overpass API).
 */
public class PeakDataSource extends ArDataSource {

	private static final String OVERPASS_URL = "https://overpass-api.de/api/interpreter?data=";

	private Context context;

	public PeakDataSource(Context context) {
		this.context = context;
	}

	@Override
	protected List<ArPoi> createPois() {
		List<ArPoi> peaks = new ArrayList<>();

		String query = String.format(Locale.US, "[out:json];node[natural=peak][name][ele](around:%d,%f,%f);out;",
				(int) ArCompassSource.getMaxDistance(), currentLocation.getLatitude(), currentLocation.getLongitude());
		try {
			URL url = new URL(OVERPASS_URL + URLEncoder.encode(query, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(NetworkUtils.getTimeoutMillis(context));

			InputStream input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			IOUtils.copy(input, output);
			IOUtils.close(input);
			connection.disconnect();

			peaks.addAll(parsePeaks(output.toString("UTF-8")));
		} catch (IOException | JSONException e) {
			// no peaks then
			e.printStackTrace();
		}
		return peaks;
	}

	/** One ArPoi per node; a node whose height is no number (e.g. "2300 m?") is left out. */
	static List<ArPoi> parsePeaks(String json) throws JSONException {
		List<ArPoi> peaks = new ArrayList<>();
		JSONArray elements = new JSONObject(json).getJSONArray("elements");
		for (int i = 0; i < elements.length(); i++) {
			JSONObject node = elements.getJSONObject(i);
			JSONObject tags = node.getJSONObject("tags");
			double altitude;
			try {
				altitude = Double.parseDouble(tags.getString("ele").replace(',', '.'));
			} catch (NumberFormatException e) {
				continue;
			}
			peaks.add(new ArPoi(tags.getString("name"), node.getDouble("lat"), node.getDouble("lon"), altitude, Color.WHITE));
		}
		return peaks;
	}

	@Override
	protected int getLimit() {
		return 100;
	}
}
