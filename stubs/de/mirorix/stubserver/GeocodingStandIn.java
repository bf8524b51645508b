/*
 * Stands in for OpenStreetMap's Nominatim at nominatim.openstreetmap.org (NominatimGeocoder:
 * /reverse and /search with format=json), for ContentStubServer. It answers in Nominatim's JSON
 * format from the objects of the data set (and those users added): reverse gives the nearest
 * object within 5 km, search the objects whose title or place holds the text. The address is
 * worked out from the data: the village from the object's place (or the nearest place the data set
 * names), county, state and country from the regions whose boxes hold the point.
 */
package de.mirorix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static de.mirorix.stubserver.ContentStubServer.distance;
import static de.mirorix.stubserver.ContentStubServer.position;
import static de.mirorix.stubserver.ContentStubServer.send;
import static de.mirorix.stubserver.ContentStubServer.string;

public class GeocodingStandIn {

	/** Farthest a reverse lookup reaches, metres. */
	private static final double REVERSE_RADIUS = 5000;

	private final ContentStubServer content;

	GeocodingStandIn(ContentStubServer content) {
		this.content = content;
	}

	void handle(HttpExchange exchange, String what, Map<String, String> query) throws IOException {
		String answer;
		if (what.equals("reverse")) {
			// Only lat and lon are read here; Nominatim's zoom, addressdetails and accept-language
			// have no effect. A missing or unparsable coordinate makes parseDouble throw, where
			// Nominatim would answer with an error message.
			answer = reverse(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))).toString();
		} else {
			// Only q and limit are read. Nominatim's filters, such as countrycodes or viewbox, are
			// ignored, and limit is used as given, with no upper cap.
			answer = search(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("limit", "10"))).toString();
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** The place of the nearest object, or Nominatim's {"error":"Unable to geocode"}. */
	private JsonObject reverse(double lat, double lon) {
		JsonObject nearest = null;
		for (JsonObject object : content.objects()) {
			if (nearest == null || distance(lat, lon, position(object)) < distance(lat, lon, position(nearest))) {
				nearest = object;
			}
		}
		// The answer is always the single nearest object, as long as it lies within
		// REVERSE_RADIUS. Nominatim instead picks a feature at the level of detail that zoom asks
		// for.
		if (nearest == null || distance(lat, lon, position(nearest)) > REVERSE_RADIUS) {
			JsonObject error = new JsonObject();
			error.addProperty("error", "Unable to geocode");
			return error;
		}
		return place(nearest);
	}

	/** The places of the objects whose title or place holds the text, up to the limit. */
	private JsonArray search(String text, int limit) {
		String wanted = text.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject object : content.objects()) {
			String title = string(object, "title");
			String village = village(object);
			// The match is a plain case-insensitive substring test on title and place name, not
			// Nominatim's word-based search. So a fragment in the middle of a word still matches,
			// and an empty query finds nothing.
			if (!wanted.isEmpty() && ((title != null && title.toLowerCase(Locale.ROOT).contains(wanted))
					|| (village != null && village.toLowerCase(Locale.ROOT).contains(wanted)))) {
				found.add(object);
			}
		}
		// the title matches first, as Nominatim ranks the named object over objects in a named place
		found.sort(Comparator.comparing(object -> !string(object, "title").toLowerCase(Locale.ROOT).contains(wanted)));
		JsonArray list = new JsonArray();
		for (JsonObject object : found.subList(0, Math.min(limit, found.size()))) {
			list.add(place(object));
		}
		return list;
	}

	/** One Nominatim result: place_id, osm ids, lat/lon as strings, display_name, class/type, address, boundingbox. */
	private JsonObject place(JsonObject object) {
		double[] position = position(object);
		JsonObject address = new JsonObject();
		String type = string(content.category(string(object.getAsJsonObject("category"), "id")), "tag");
		address.addProperty("tourism", string(object, "title"));
		String village = village(object);
		if (village != null) {
			address.addProperty("village", village);
		}
		List<JsonObject> regions = new ArrayList<JsonObject>();
		regionsAt(content.regions(), position, regions);
		String[] levels = {"country", "state", "county"};
		for (JsonObject region : regions) {
			int level = region.get("level").getAsInt();
			if (level >= 1 && level <= 3) {
				address.addProperty(levels[level - 1], string(region, "name"));
			}
		}
		StringBuilder displayName = new StringBuilder(string(object, "title"));
		for (String part : new String[] {"village", "county", "state", "country"}) {
			if (address.has(part)) {
				displayName.append(", ").append(string(address, part));
			}
		}
		JsonObject place = new JsonObject();
		place.addProperty("place_id", Long.parseLong(string(object, "id")));
		place.addProperty("licence", "Data: invented Eggental data set (stand-in)");
		// The result is always reported as a node, and the data set's own id is reused as both
		// place_id and osm_id. These ids do not refer to any OpenStreetMap element.
		place.addProperty("osm_type", "node");
		place.addProperty("osm_id", Long.parseLong(string(object, "id")));
		place.addProperty("lat", String.format(Locale.US, "%.7f", position[0]));
		place.addProperty("lon", String.format(Locale.US, "%.7f", position[1]));
		place.addProperty("class", "tourism");
		place.addProperty("type", type != null ? type : string(object, "frontendtype"));
		place.addProperty("display_name", displayName.toString());
		// The address is always attached here. Nominatim's search includes it only when
		// addressdetails=1 is requested.
		place.add("address", address);
		// The box is a fixed square of 0.0005 degrees either side of the point. Nominatim gives
		// the extent of the matched feature instead.
		JsonArray box = new JsonArray();
		box.add(String.format(Locale.US, "%.7f", position[0] - 0.0005));
		box.add(String.format(Locale.US, "%.7f", position[0] + 0.0005));
		box.add(String.format(Locale.US, "%.7f", position[1] - 0.0005));
		box.add(String.format(Locale.US, "%.7f", position[1] + 0.0005));
		place.add("boundingbox", box);
		return place;
	}

	/** The object's place name, else that of the nearest object that names one. */
	private String village(JsonObject object) {
		if (object.has("location")) {
			return string(object.getAsJsonObject("location"), "name");
		}
		double[] position = position(object);
		String village = null;
		double nearest = Double.MAX_VALUE;
		for (JsonObject other : content.objects()) {
			if (other.has("location") && distance(position[0], position[1], position(other)) < nearest) {
				nearest = distance(position[0], position[1], position(other));
				village = string(other.getAsJsonObject("location"), "name");
			}
		}
		return village;
	}

	/** Collects the region and those below it whose "minLon,minLat,maxLon,maxLat" box holds the point. */
	private static void regionsAt(JsonObject region, double[] position, List<JsonObject> found) {
		String[] box = string(region, "bbox").split(",");
		if (position[1] < Double.parseDouble(box[0]) || position[0] < Double.parseDouble(box[1])
				|| position[1] > Double.parseDouble(box[2]) || position[0] > Double.parseDouble(box[3])) {
			return;
		}
		found.add(region);
		if (region.has("region")) {
			for (JsonElement child : region.getAsJsonArray("region")) {
				regionsAt(child.getAsJsonObject(), position, found);
			}
		}
	}
}
