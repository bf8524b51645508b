/*
 * Stands in for the routing engine at "routing.example" (RoutingService, paths of RoutingEngine:
 * routingengine/getroute, r/osrm, routingengine/ski, routingengine/crossings), for
 * ContentStubServer. It has no road network: a route is the straight line through the requested
 * points ("from:lat,lon to:lat,lon ..."), sampled every 50 m, each point's altitude interpolated
 * from the altitudes the data set knows (POIs, huts, tour geometries); distance, ascent, descent
 * and the walking time (DIN 33466, at the speed of the cost function) are worked out from it.
 * Crossings are the places where the line crosses the data set's tours. The answer has the layout
 * RoutingResult and Crossings read.
 */
package de.mirorix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static de.mirorix.stubserver.ContentStubServer.distance;
import static de.mirorix.stubserver.ContentStubServer.json;
import static de.mirorix.stubserver.ContentStubServer.position;
import static de.mirorix.stubserver.ContentStubServer.string;

public class RoutingStandIn {

	/** Metres between the points of a route line. */
	private static final double SAMPLE = 50;
	/** Walking speed when the cost function names none, km/h. */
	private static final double DEFAULT_SPEED = 4.0;

	private final ContentStubServer content;

	RoutingStandIn(ContentStubServer content) {
		this.content = content;
	}

	void handle(HttpExchange exchange, String[] path, Map<String, String> query) throws IOException {
		List<double[]> points = points(query.getOrDefault("q", ""));
		if (points.size() < 2) {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "INVALID_REQUEST");
			json(exchange, answer);
		} else if (path.length > 1 && path[1].equals("crossings")) {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "OK");
			answer.add("crossings", crossings(points));
			json(exchange, answer);
		} else {
			json(exchange, route(points, speed(query.get("costff")), "1".equals(query.get("crossings"))));
		}
	}

	/** {lat, lon} of each "from:" or "to:" point of the query. */
	private static List<double[]> points(String q) {
		List<double[]> points = new ArrayList<double[]>();
		for (String part : q.trim().split("\\s+")) {
			int colon = part.indexOf(':');
			String[] latLon = part.substring(colon + 1).split(",");
			if (colon > 0 && latLon.length >= 2) {
				points.add(new double[] {Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])});
			}
		}
		return points;
	}

	/** The speed in km/h, the last value of "(sport-preset <type> <mode> <speed>)". */
	private static double speed(String costFunction) {
		if (costFunction != null) {
			String[] words = costFunction.replaceAll("[()]", " ").trim().split("\\s+");
			try {
				double speed = Double.parseDouble(words[words.length - 1]);
				return speed > 0 ? speed : DEFAULT_SPEED;
			} catch (NumberFormatException e) {
				return DEFAULT_SPEED;
			}
		}
		return DEFAULT_SPEED;
	}

	/**
	 * {"status":"OK","routes":[{"legs":[{distance,duration,steps:[{distance,duration,geom}]}],
	 * "Attributes":[],["crossings"]}]}: one leg, one step per pair of requested points; distances in
	 * metres, durations in seconds, geom "lon,lat,alt ...".
	 */
	private JsonObject route(List<double[]> points, double speed, boolean withCrossings) {
		JsonArray steps = new JsonArray();
		double totalDistance = 0;
		double totalDuration = 0;
		for (int i = 0; i + 1 < points.size(); i++) {
			String geometry = line(points.get(i), points.get(i + 1));
			double[] summary = summary(geometry);
			double duration = walkingSeconds(summary[0], summary[1], summary[2], speed);
			JsonObject step = new JsonObject();
			step.add("distance", value(summary[0]));
			step.add("duration", value(duration));
			step.addProperty("geom", geometry);
			steps.add(step);
			totalDistance += summary[0];
			totalDuration += duration;
		}
		JsonObject leg = new JsonObject();
		leg.add("distance", value(totalDistance));
		leg.add("duration", value(totalDuration));
		leg.add("steps", steps);
		JsonArray legs = new JsonArray();
		legs.add(leg);
		JsonObject route = new JsonObject();
		route.add("legs", legs);
		route.add("Attributes", new JsonArray());
		if (withCrossings) {
			route.add("crossings", crossings(points));
		}
		JsonArray routes = new JsonArray();
		routes.add(route);
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "OK");
		answer.add("routes", routes);
		return answer;
	}

	/** "lon,lat,alt ..." from one point to the next, a point every SAMPLE metres. */
	private String line(double[] from, double[] to) {
		int parts = Math.max(1, (int) Math.ceil(distance(from[0], from[1], to) / SAMPLE));
		StringBuilder geometry = new StringBuilder();
		for (int i = 0; i <= parts; i++) {
			double lat = from[0] + (to[0] - from[0]) * i / parts;
			double lon = from[1] + (to[1] - from[1]) * i / parts;
			geometry.append(i > 0 ? " " : "")
					.append(String.format(Locale.US, "%.6f,%.6f,%.0f", lon, lat, altitude(lat, lon)));
		}
		return geometry.toString();
	}

	/**
	 * The altitude at the point, weighted by inverse squared distance from the known altitudes of
	 * the data set; 0 if it knows none.
	 */
	double altitude(double lat, double lon) {
		double weights = 0;
		double sum = 0;
		for (double[] known : knownAltitudes()) {
			double d = distance(lat, lon, known);
			if (d < 1) {
				return known[2];
			}
			weights += 1 / (d * d);
			sum += known[2] / (d * d);
		}
		return weights > 0 ? sum / weights : 0;
	}

	/** {lat, lon, alt} of the objects with an altitude and of every tour point with one. */
	private List<double[]> knownAltitudes() {
		List<double[]> known = new ArrayList<double[]>();
		for (JsonObject object : content.objects()) {
			String geometry = string(object, "geometry");
			if (object.has("altitude") && geometry != null && !geometry.contains(" ")) {
				double[] position = position(object);
				known.add(new double[] {position[0], position[1], object.get("altitude").getAsDouble()});
			} else if (geometry != null && geometry.contains(" ")) {
				for (String point : geometry.split(" ")) {
					String[] values = point.split(",");
					if (values.length > 2) {
						known.add(new double[] {Double.parseDouble(values[1]), Double.parseDouble(values[0]), Double.parseDouble(values[2])});
					}
				}
			}
		}
		return known;
	}

	/**
	 * [length m, ascent m, descent m, lowest, highest altitude] of a "lon,lat[,alt] ..." geometry;
	 * points without an altitude count for the length only.
	 */
	static double[] summary(String geometry) {
		double length = 0;
		double ascent = 0;
		double descent = 0;
		double lowest = Double.MAX_VALUE;
		double highest = -Double.MAX_VALUE;
		double[] previous = null;
		Double previousAltitude = null;
		for (String point : geometry.trim().split("\\s+")) {
			String[] values = point.split(",");
			double[] here = {Double.parseDouble(values[1]), Double.parseDouble(values[0])};
			if (previous != null) {
				length += distance(previous[0], previous[1], here);
			}
			previous = here;
			if (values.length > 2) {
				double altitude = Double.parseDouble(values[2]);
				if (previousAltitude != null) {
					ascent += Math.max(0, altitude - previousAltitude);
					descent += Math.max(0, previousAltitude - altitude);
				}
				previousAltitude = altitude;
				lowest = Math.min(lowest, altitude);
				highest = Math.max(highest, altitude);
			}
		}
		return new double[] {length, ascent, descent, previousAltitude != null ? lowest : 0, previousAltitude != null ? highest : 0};
	}

	/**
	 * Seconds by DIN 33466: the longer of the times for the distance (at the speed) and for the
	 * height (300 m up, 500 m down an hour), plus half the shorter one.
	 */
	private static double walkingSeconds(double length, double ascent, double descent, double speed) {
		double horizontal = length / 1000 / speed;
		double vertical = ascent / 300 + descent / 500;
		return (Math.max(horizontal, vertical) + Math.min(horizontal, vertical) / 2) * 3600;
	}

	/** [{lat, lon}]: where the lines between the points cross the geometries of the data set's tours. */
	private JsonArray crossings(List<double[]> points) {
		JsonArray crossings = new JsonArray();
		for (JsonObject object : content.objects()) {
			String geometry = string(object, "geometry");
			if (!"tour".equals(string(object, "frontendtype")) || geometry == null) {
				continue;
			}
			String[] tour = geometry.split(" ");
			for (int i = 0; i + 1 < points.size(); i++) {
				for (int j = 0; j + 1 < tour.length; j++) {
					String[] a = tour[j].split(",");
					String[] b = tour[j + 1].split(",");
					double[] crossing = intersection(points.get(i), points.get(i + 1),
							new double[] {Double.parseDouble(a[1]), Double.parseDouble(a[0])},
							new double[] {Double.parseDouble(b[1]), Double.parseDouble(b[0])});
					if (crossing != null) {
						JsonObject entry = new JsonObject();
						entry.addProperty("lat", crossing[0]);
						entry.addProperty("lon", crossing[1]);
						crossings.add(entry);
					}
				}
			}
		}
		return crossings;
	}

	/** The point where segments p1-p2 and q1-q2 ({lat, lon}, taken as plane) cross, or null. */
	private static double[] intersection(double[] p1, double[] p2, double[] q1, double[] q2) {
		double rLat = p2[0] - p1[0];
		double rLon = p2[1] - p1[1];
		double sLat = q2[0] - q1[0];
		double sLon = q2[1] - q1[1];
		double denominator = rLat * sLon - rLon * sLat;
		if (denominator == 0) {
			return null;
		}
		double t = ((q1[0] - p1[0]) * sLon - (q1[1] - p1[1]) * sLat) / denominator;
		double u = ((q1[0] - p1[0]) * rLon - (q1[1] - p1[1]) * rLat) / denominator;
		if (t < 0 || t > 1 || u < 0 || u > 1) {
			return null;
		}
		return new double[] {p1[0] + t * rLat, p1[1] + t * rLon};
	}

	private static JsonObject value(double value) {
		JsonObject object = new JsonObject();
		object.addProperty("value", Math.round(value));
		return object;
	}
}
