/*
 * Stands in for the routing engine at "routing.example" (RoutingService, paths of RoutingEngine:
 * routingengine/getroute, r/osrm, routingengine/ski, routingengine/crossings), for
 * ContentStubServer. Its road network is a small way graph built from the data set: the nodes are
 * the points of the objects' geometries (tour points, POIs, huts), the edges the tours' own ways
 * plus each node's nearest neighbours (and the shortest links that join the rest, so every node is
 * reachable). A route snaps each requested point ("from:lat,lon to:lat,lon ...") to its nearest
 * node and follows the shortest path (Dijkstra) between them; its line is sampled every 50 m, each
 * point's altitude interpolated from the altitudes the data set knows; distance, ascent, descent
 * and the walking time (DIN 33466, at the speed of the cost function) are summed along it.
 * Crossings are the graph's branching nodes (three or more ways) on the route, or within the
 * request's buffer of the given line, but for the start and end node. The answer has the layout
 * RoutingResult and Crossings read.
 */
package de.mirorix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.Map;

import static de.mirorix.stubserver.ContentStubServer.distance;
import static de.mirorix.stubserver.ContentStubServer.json;
import static de.mirorix.stubserver.ContentStubServer.position;
import static de.mirorix.stubserver.ContentStubServer.string;

public class RoutingStandIn {

	/** Metres between the points of a route line. */
	private static final double SAMPLE = 50;
	/** Nearest nodes each node of the way graph is joined to. */
	private static final int NEIGHBOURS = 2;
	/** Walking speed when the cost function names none, km/h. */
	private static final double DEFAULT_SPEED = 4.0;

	private final ContentStubServer content;

	RoutingStandIn(ContentStubServer content) {
		this.content = content;
	}

	void handle(HttpExchange exchange, String[] path, Map<String, String> query) throws IOException {
		List<double[]> points = points(query.getOrDefault("q", ""));
		Graph graph = new Graph();
		if (points.size() < 2) {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "INVALID_REQUEST");
			json(exchange, answer);
		} else if (path.length > 1 && path[1].equals("crossings")) {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "OK");
			answer.add("crossings", graph.crossings(points, Double.parseDouble(query.getOrDefault("buffer", "15"))));
			json(exchange, answer);
		} else {
			json(exchange, route(graph, points, speed(query.get("costff")), "1".equals(query.get("crossings"))));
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
	 * "Attributes":[],["crossings"]}]}: one leg, one step per pair of requested points along the
	 * graph's shortest path between them; distances in metres, durations in seconds, geom
	 * "lon,lat,alt ...".
	 */
	private JsonObject route(Graph graph, List<double[]> points, double speed, boolean withCrossings) {
		JsonArray steps = new JsonArray();
		JsonArray crossings = new JsonArray();
		double totalDistance = 0;
		double totalDuration = 0;
		int start = graph.nearest(points.get(0));
		int target = graph.nearest(points.get(points.size() - 1));
		for (int i = 0; i + 1 < points.size(); i++) {
			List<double[]> way = new ArrayList<double[]>();
			way.add(points.get(i));
			for (int node : graph.path(graph.nearest(points.get(i)), graph.nearest(points.get(i + 1)))) {
				extend(way, graph.nodes.get(node));
				if (graph.isBranching(node) && node != start && node != target) {
					crossings.add(crossing(graph.nodes.get(node)));
				}
			}
			extend(way, points.get(i + 1));
			if (way.size() < 2) {
				way.add(points.get(i + 1));
			}
			StringBuilder geometry = new StringBuilder();
			double distance = 0;
			double duration = 0;
			for (int j = 0; j + 1 < way.size(); j++) {
				String line = line(way.get(j), way.get(j + 1));
				double[] summary = summary(line);
				distance += summary[0];
				duration += walkingSeconds(summary[0], summary[1], summary[2], speed);
				geometry.append(j > 0 ? line.substring(line.indexOf(' ')) : line);
			}
			JsonObject step = new JsonObject();
			step.add("distance", value(distance));
			step.add("duration", value(duration));
			step.addProperty("geom", geometry.toString());
			steps.add(step);
			totalDistance += distance;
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
			route.add("crossings", crossings);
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
		// DIN 33466 assumes 4 km/h on the flat. Here the speed comes from the cost function, and 4
		// km/h applies only when none is given. For example, 6 km with 600 m up at 4 km/h gives
		// 1.5 h and 2 h, so the result is 2 + 0.75 = 2.75 h.
		double horizontal = length / 1000 / speed;
		double vertical = ascent / 300 + descent / 500;
		return (Math.max(horizontal, vertical) + Math.min(horizontal, vertical) / 2) * 3600;
	}

	/**
	 * The way graph of the data set: the nodes {lat, lon} (one per place) and the nodes each is
	 * joined to.
	 */
	private class Graph {
		final List<double[]> nodes = new ArrayList<double[]>();
		final List<Set<Integer>> ways = new ArrayList<Set<Integer>>();

		Graph() {
			for (JsonObject object : content.objects()) {
				String geometry = string(object, "geometry");
				int previous = -1;
				for (String point : geometry != null ? geometry.trim().split("\\s+") : new String[0]) {
					String[] lonLat = point.split(",");
					int node = node(new double[] {Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])});
					// a tour's own way
					if (previous >= 0 && previous != node) {
						join(previous, node);
					}
					previous = node;
				}
			}
			for (int i = 0; i < nodes.size(); i++) {
				Integer[] others = new Integer[nodes.size()];
				for (int j = 0; j < others.length; j++) {
					others[j] = j;
				}
				final double[] here = nodes.get(i);
				Arrays.sort(others, (x, y) -> Double.compare(metres(here, nodes.get(x)), metres(here, nodes.get(y))));
				for (int j = 1; j <= NEIGHBOURS && j < others.length; j++) {
					join(i, others[j]);
				}
			}
			// the shortest links that join all nodes (Prim), so that every node is reachable
			double[] link = new double[nodes.size()];
			int[] to = new int[nodes.size()];
			boolean[] reached = new boolean[nodes.size()];
			Arrays.fill(link, Double.MAX_VALUE);
			Arrays.fill(to, -1);
			for (int k = 0; k < nodes.size(); k++) {
				int next = -1;
				for (int j = 0; j < nodes.size(); j++) {
					if (!reached[j] && (next < 0 || link[j] < link[next])) {
						next = j;
					}
				}
				reached[next] = true;
				if (to[next] >= 0) {
					join(next, to[next]);
				}
				for (int j = 0; j < nodes.size(); j++) {
					if (!reached[j] && metres(nodes.get(next), nodes.get(j)) < link[j]) {
						link[j] = metres(nodes.get(next), nodes.get(j));
						to[j] = next;
					}
				}
			}
		}

		/** The node at the point (closer than a metre), added if there is none. */
		private int node(double[] point) {
			for (int i = 0; i < nodes.size(); i++) {
				if (metres(point, nodes.get(i)) < 1) {
					return i;
				}
			}
			nodes.add(point);
			ways.add(new LinkedHashSet<Integer>());
			return nodes.size() - 1;
		}

		private void join(int a, int b) {
			ways.get(a).add(b);
			ways.get(b).add(a);
		}

		boolean isBranching(int node) {
			return ways.get(node).size() >= 3;
		}

		int nearest(double[] point) {
			int nearest = 0;
			for (int i = 1; i < nodes.size(); i++) {
				if (metres(point, nodes.get(i)) < metres(point, nodes.get(nearest))) {
					nearest = i;
				}
			}
			return nearest;
		}

		/** The nodes of the shortest path from one node to the other (Dijkstra), both included. */
		List<Integer> path(int from, int to) {
			double[] distance = new double[nodes.size()];
			int[] previous = new int[nodes.size()];
			boolean[] done = new boolean[nodes.size()];
			Arrays.fill(distance, Double.MAX_VALUE);
			Arrays.fill(previous, -1);
			distance[from] = 0;
			for (int k = 0; k < nodes.size(); k++) {
				int next = -1;
				for (int j = 0; j < nodes.size(); j++) {
					if (!done[j] && (next < 0 || distance[j] < distance[next])) {
						next = j;
					}
				}
				done[next] = true;
				for (int neighbour : ways.get(next)) {
					double via = distance[next] + metres(nodes.get(next), nodes.get(neighbour));
					if (via < distance[neighbour]) {
						distance[neighbour] = via;
						previous[neighbour] = next;
					}
				}
			}
			List<Integer> path = new ArrayList<Integer>();
			for (int node = to; node >= 0; node = previous[node]) {
				path.add(0, node);
			}
			return path;
		}

		/** [{lat, lon}]: the branching nodes within the buffer (metres) of the line, but its start and end. */
		JsonArray crossings(List<double[]> points, double buffer) {
			JsonArray crossings = new JsonArray();
			int start = nearest(points.get(0));
			int end = nearest(points.get(points.size() - 1));
			for (int node = 0; node < nodes.size(); node++) {
				for (int i = 0; i + 1 < points.size() && isBranching(node) && node != start && node != end; i++) {
					if (metresToSegment(nodes.get(node), points.get(i), points.get(i + 1)) <= buffer) {
						crossings.add(crossing(nodes.get(node)));
						break;
					}
				}
			}
			return crossings;
		}
	}

	/** Adds the point to the way unless it is where the way ends already. */
	private static void extend(List<double[]> way, double[] point) {
		if (metres(way.get(way.size() - 1), point) >= 1) {
			way.add(point);
		}
	}

	private static double metres(double[] a, double[] b) {
		return distance(a[0], a[1], b);
	}

	/** Metres from the point p to the segment a-b ({lat, lon}), taken as plane around a. */
	private static double metresToSegment(double[] p, double[] a, double[] b) {
		double scale = Math.cos(Math.toRadians(a[0]));
		double bx = (b[1] - a[1]) * scale;
		double by = b[0] - a[0];
		double px = (p[1] - a[1]) * scale;
		double py = p[0] - a[0];
		double length = bx * bx + by * by;
		double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / length));
		return Math.toRadians(Math.hypot(px - t * bx, py - t * by)) * 6371000;
	}

	private static JsonObject crossing(double[] point) {
		JsonObject crossing = new JsonObject();
		crossing.addProperty("lat", point[0]);
		crossing.addProperty("lon", point[1]);
		return crossing;
	}

	private static JsonObject value(double value) {
		JsonObject object = new JsonObject();
		object.addProperty("value", Math.round(value));
		return object;
	}
}
