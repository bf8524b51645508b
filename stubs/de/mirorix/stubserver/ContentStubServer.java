/*
 * Stands in for the maker's REST content server (https://<api host>/api/project/<projectId>/...)
 * on this machine: it answers the requests of ApiClient, WebDataProvider, TopTipDetailCacher and
 * RegionTreeLoader from the small invented data set eggental.json next to it, and serves images
 * and icons as generated placeholders. The app is pointed at it by its testing-server setting
 * (config://TestingServer/<getHost()> in R.array.navigationItems, read by
 * AppSettings.getTestingServerUrl and ApiUrls.getApiHost). ApiUrls always builds https URLs, so
 * it speaks https with a self-signed certificate for "localhost" made by the JDK's keytool at
 * start; trustInThisJvm() makes this JVM's connections trust it.
 *
 * Served (GET, under /api/): project/<id>/category/tree/<type>/pruned, project/<id>/toptipps,
 * project/<id>/oois/<ids>, project/<id>/category/<category>/oois (changed ids),
 * project/<id>/avalanchereport, project/<id>/config, project/<id>/staticmap/<id>, region/tree,
 * /settings/regionsblacklist.txt (the data set's regionsBlacklist as the app's blacklist host answers it),
 * nearby/poi, geocode/poi, platform/data/<list> (the profile's sport and qualification choices),
 * category/tree/<type> (the planner's activities: the same tree, its categories with icon and speed);
 * and /img/..., /icons/... as placeholders (or the uploaded image of an id in the path), and the
 * map tiles of the layer URLs (/map/...) as placeholders. Besides, on their own state: the community and the user's synchronised data
 * under /api/community, /api/user, /api/condition, /api/tour (CommunityStandIn); the routing
 * engine (RoutingStandIn), Nominatim (GeocodingStandIn) and the PDF and GPX service
 * (DocumentStandIn), whose fixed hosts routeHostsHere() sends to this server. Anything else is a
 * 404.
 */
package de.mirorix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentStubServer {

	private static final String DATA = "eggental.json";
	private static final char[] STORE_PASSWORD = "stubserver".toCharArray();

	/** Categories and objects of the data set by id, in the order of the file. */
	private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> objects = new LinkedHashMap<String, JsonObject>();
	private final JsonObject regions;
	private final String regionsBlacklist;
	private final JsonObject avalancheReport;
	private final JsonObject config;
	/** The platform's selection lists by name (favouredSports, outdoorQualifications). */
	private final JsonObject platformData;

	private final SSLContext sslContext;
	private final HttpsServer server;

	private final CommunityStandIn community;
	private final RoutingStandIn routing;
	private final GeocodingStandIn geocoding;
	private final DocumentStandIn documents;

	private ContentStubServer(int port) throws IOException, GeneralSecurityException {
		InputStream in = ContentStubServer.class.getResourceAsStream(DATA);
		if (in == null) {
			throw new IOException(DATA + " is not on the classpath");
		}
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		for (JsonElement category : data.getAsJsonArray("categories")) {
			categories.put(string(category.getAsJsonObject(), "id"), category.getAsJsonObject());
		}
		for (JsonElement object : data.getAsJsonArray("objects")) {
			objects.put(string(object.getAsJsonObject(), "id"), object.getAsJsonObject());
		}
		regions = data.getAsJsonObject("regions");
		regionsBlacklist = string(data, "regionsBlacklist");
		avalancheReport = data.getAsJsonObject("avalancheReport");
		config = data.getAsJsonObject("config");
		platformData = data.getAsJsonObject("platformData");
		community = new CommunityStandIn(this, data.getAsJsonObject("community"));
		routing = new RoutingStandIn(this);
		geocoding = new GeocodingStandIn(this);
		documents = new DocumentStandIn(this);

		sslContext = createSslContext();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a server on the loopback interface; port 0 takes a free one.
	 */
	public static ContentStubServer start(int port) throws IOException {
		try {
			ContentStubServer stub = new ContentStubServer(port);
			stub.server.start();
			return stub;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** The host of the testing-server setting: "localhost:<port>". */
	public String getHost() {
		return "localhost:" + server.getAddress().getPort();
	}

	/** Lets this JVM's https connections trust the server's certificate. */
	public void trustInThisJvm() {
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Sends this JVM's http and https connections to the fixed hosts of the routing engine,
	 * Nominatim, the PDF/GPX service and the image servers to this server (see HostRouting).
	 */
	public void routeHostsHere() {
		HostRouting.routeTo(server.getAddress().getPort());
	}

	/** The community part: accounts and the mail it would have sent. */
	public CommunityStandIn getCommunity() {
		return community;
	}

	/** Starts the stand-in on the given port (a free one without) and prints its host. */
	public static void main(String[] args) throws IOException {
		ContentStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("content stand-in at https://" + stub.getHost()
				+ "/api/ - the app's testing server api.testing.example reaches it when that name points at this machine and the port is 443");
	}

	// ---------------------- requests ----------------------

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String method = exchange.getRequestMethod();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path[0].equals("routingengine") || (path[0].equals("r") && path.length > 1 && path[1].equals("osrm"))) {
				routing.handle(exchange, path, query);
			} else if (path[0].equals("reverse") || path[0].equals("search")) {
				geocoding.handle(exchange, path[0], query);
			} else if (path[0].equals("itextpdf2") || path[0].equals("download.tour.gpx")) {
				documents.handle(exchange, path[0], query);
			} else if (path.length >= 2 && path[0].equals("api")
					&& (path[1].equals("community") || path[1].equals("user") || path[1].equals("condition") || path[1].equals("tour"))) {
				community.handle(exchange, method, path, query, body);
			} else if (!"GET".equals(method)) {
				send(exchange, 405, "text/plain", "only GET".getBytes(StandardCharsets.UTF_8));
			} else if (path[0].equals("img") || path[0].equals("icons")) {
				image(exchange, path);
			} else if (path[0].equals("map") && path.length >= 4) {
				// a map tile of a layer URL (MapLayer: map/<layer path>/<z>/<x>/<y>.png or .../<y>/t.png)
				send(exchange, 200, "image/png", placeholder(exchange.getRequestURI().getPath(), 256, 256));
			} else if (path.length >= 3 && path[0].equals("api") && path[1].equals("region") && path[2].equals("tree")) {
				json(exchange, regionTree(query.get("territory")));
			} else if (path.length == 2 && path[0].equals("settings") && path[1].equals("regionsblacklist.txt")) {
				// the region category ids the app leaves out of its region tree, comma-separated
				send(exchange, 200, "text/plain", regionsBlacklist.getBytes(StandardCharsets.UTF_8));
			} else if (path.length >= 3 && path[0].equals("api") && path[1].equals("nearby") && path[2].equals("poi")) {
				String[] location = query.getOrDefault("location", "").split(",");
				json(exchange, nearby(Double.parseDouble(location[1]), Double.parseDouble(location[0]),
						Double.parseDouble(query.getOrDefault("radius", "1000")), Integer.parseInt(query.getOrDefault("limit", "10"))));
			} else if (path.length >= 3 && path[0].equals("api") && path[1].equals("geocode") && path[2].equals("poi")) {
				json(exchange, search(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("limit", "10"))));
			} else if (path.length == 4 && path[0].equals("api") && path[1].equals("platform") && path[2].equals("data")
					&& platformData.has(path[3])) {
				json(exchange, platformData.getAsJsonObject(path[3]));
			} else if (path.length == 4 && path[0].equals("api") && path[1].equals("category") && path[2].equals("tree")) {
				json(exchange, categoryTree(path[3]));
			} else if (path.length >= 4 && path[0].equals("api") && path[1].equals("project")) {
				project(exchange, path, query);
			} else {
				notFound(exchange);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded image whose id is a segment of the path, else a placeholder. */
	private void image(HttpExchange exchange, String[] path) throws IOException {
		for (String segment : path) {
			String id = segment.replaceAll("\\.[a-z]+$", "");
			if (community.getImage(id) != null) {
				send(exchange, 200, community.getImageType(id), community.getImage(id));
				return;
			}
		}
		send(exchange, 200, "image/png", placeholder(exchange.getRequestURI().getPath(), 64, 64));
	}

	/** /api/project/<projectId>/<what>...; any project id is answered from the one data set. */
	private void project(HttpExchange exchange, String[] path, Map<String, String> query) throws IOException {
		String what = path[3];
		if (what.equals("category") && path.length == 7 && path[4].equals("tree") && path[6].equals("pruned")) {
			json(exchange, categoryTree(path[5]));
		} else if (what.equals("category") && path.length == 6 && path[5].equals("oois")) {
			JsonObject ids = changedIds(path[4], query.get("type"), query.get("lastModifiedAfter"), query.get("dayOfInspection"));
			if (ids == null) {
				send(exchange, 400, "text/plain", "bad date".getBytes(StandardCharsets.UTF_8));
			} else {
				json(exchange, ids);
			}
		} else if (what.equals("toptipps")) {
			json(exchange, topTips());
		} else if (what.equals("oois") && path.length == 5) {
			json(exchange, details(path[4]));
		} else if (what.equals("avalanchereport")) {
			json(exchange, result(avalancheReport));
		} else if (what.equals("config")) {
			json(exchange, result(config));
		} else if (what.equals("staticmap") && path.length == 5) {
			String[] size = query.getOrDefault("size", "200x200").split("x");
			send(exchange, 200, "image/png", placeholder(path[4], Integer.parseInt(size[0]), Integer.parseInt(size[1])));
		} else {
			notFound(exchange);
		}
	}

	// ---------------------- answers computed from the data ----------------------

	/**
	 * {"category":[...]}: the categories holding objects of the frontend type (tour, poi, hut,
	 * offer, skiresort, condition, event), nested by their parents; empty branches are pruned.
	 */
	private JsonObject categoryTree(String type) {
		JsonObject tree = new JsonObject();
		tree.add("category", children(null, type));
		return tree;
	}

	private JsonArray children(String parentId, String type) {
		JsonArray result = new JsonArray();
		for (JsonObject category : categories.values()) {
			String id = string(category, "id");
			if (equal(parentId, string(category, "parent")) && holdsType(id, type)) {
				JsonObject node = category(id);
				node.add("category", children(id, type));
				result.add(node);
			}
		}
		return result;
	}

	private boolean holdsType(String categoryId, String type) {
		for (JsonObject object : objects.values()) {
			if (string(object, "frontendtype").equals(type) && isWithin(categoryOf(object), categoryId)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the category is the given one or below it; every one is below the root "0". */
	private boolean isWithin(String categoryId, String ancestorId) {
		if (ancestorId.equals("0")) {
			return true;
		}
		for (String id = categoryId; id != null; id = string(categories.get(id), "parent")) {
			if (id.equals(ancestorId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {"tag":[{id,title,name,data:[{id}]}]}: the objects marked as top tips, one tag per top-level
	 * category.
	 */
	private JsonObject topTips() {
		Map<String, JsonObject> tags = new LinkedHashMap<String, JsonObject>();
		for (JsonObject object : objects.values()) {
			if (!object.has("topTip") || !object.get("topTip").getAsBoolean()) {
				continue;
			}
			String rootId = categoryOf(object);
			while (string(categories.get(rootId), "parent") != null) {
				rootId = string(categories.get(rootId), "parent");
			}
			JsonObject tag = tags.get(rootId);
			if (tag == null) {
				JsonObject root = categories.get(rootId);
				tag = new JsonObject();
				tag.addProperty("id", rootId);
				tag.addProperty("title", string(root, "name"));
				tag.addProperty("name", string(root, "tag"));
				tag.add("data", new JsonArray());
				tags.put(rootId, tag);
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("id", string(object, "id"));
			tag.getAsJsonArray("data").add(entry);
		}
		JsonArray list = new JsonArray();
		tags.values().forEach(list::add);
		JsonObject answer = new JsonObject();
		answer.add("tag", list);
		return answer;
	}

	/** {"result":[...]}: the objects of the comma-separated ids, with their category named; unknown ids are left out. */
	private JsonObject details(String ids) {
		JsonArray list = new JsonArray();
		for (String id : ids.split(",")) {
			JsonObject object = objects.get(id);
			if (object != null) {
				JsonObject copy = object.deepCopy();
				copy.remove("topTip");
				copy.add("category", category(categoryOf(object)));
				JsonArray comments = community.commentsOn(id);
				if (comments.size() > 0) {
					JsonObject commentList = new JsonObject();
					commentList.add("comment", comments);
					copy.add("comments", commentList);
				}
				list.add(copy);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("result", list);
		return answer;
	}

	/**
	 * {"data":[{"id":...}]}: the objects in or below the category, of the type if given, changed
	 * after lastModifiedAfter and inspected on or after dayOfInspection if given; null for a date
	 * that is not an ISO instant.
	 */
	private JsonObject changedIds(String categoryId, String type, String lastModifiedAfter, String dayOfInspection) {
		JsonArray ids = new JsonArray();
		try {
			Instant after = lastModifiedAfter != null ? Instant.parse(lastModifiedAfter) : null;
			for (JsonObject object : objects.values()) {
				if (!isWithin(categoryOf(object), categoryId)
						|| (type != null && !type.equals(string(object, "frontendtype")))
						|| (after != null && !Instant.parse(lastModified(object)).isAfter(after))
						|| (dayOfInspection != null && (string(object, "dayOfInspection") == null
								|| string(object, "dayOfInspection").compareTo(dayOfInspection) < 0))) {
					continue;
				}
				JsonObject id = new JsonObject();
				id.addProperty("id", string(object, "id"));
				ids.add(id);
			}
		} catch (DateTimeParseException e) {
			return null;
		}
		JsonObject answer = new JsonObject();
		answer.add("data", ids);
		return answer;
	}

	/** {"region":[tree]}: the region tree of the territory, or an empty list for another one. */
	private JsonObject regionTree(String territory) {
		JsonArray list = new JsonArray();
		if (string(regions, "id").equals(territory)) {
			list.add(regions);
		}
		JsonObject answer = new JsonObject();
		answer.add("region", list);
		return answer;
	}

	/**
	 * {"status":"ok","result":[{id,title,address,x,y}]}: the objects other than tours within
	 * radius metres of the point, nearest first.
	 */
	private JsonObject nearby(double lat, double lon, double radius, int limit) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject object : objects.values()) {
			if (!"tour".equals(string(object, "frontendtype")) && distance(lat, lon, position(object)) <= radius) {
				found.add(object);
			}
		}
		found.sort(Comparator.comparingDouble(object -> distance(lat, lon, position(object))));
		return geocoded(found, limit);
	}

	/** The same list of the objects whose title holds the search text. */
	private JsonObject search(String text, int limit) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject object : objects.values()) {
			if (string(object, "title").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
				found.add(object);
			}
		}
		return geocoded(found, limit);
	}

	private static JsonObject geocoded(List<JsonObject> found, int limit) {
		JsonArray list = new JsonArray();
		for (JsonObject object : found.subList(0, Math.min(limit, found.size()))) {
			double[] position = position(object);
			JsonObject entry = new JsonObject();
			entry.addProperty("id", string(object, "id"));
			entry.addProperty("title", string(object, "title"));
			entry.addProperty("address", object.has("location") ? string(object.getAsJsonObject("location"), "name") : null);
			entry.addProperty("x", position[1]);
			entry.addProperty("y", position[0]);
			list.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ok");
		answer.add("result", list);
		return answer;
	}

	/** {lat, lon}: a tour's starting point, else the "lon,lat" geometry. */
	static double[] position(JsonObject object) {
		if (object.has("startingPoint")) {
			JsonObject start = object.getAsJsonObject("startingPoint");
			return new double[] {start.get("lat").getAsDouble(), start.get("lon").getAsDouble()};
		}
		String[] lonLat = string(object, "geometry").split(",");
		return new double[] {Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])};
	}

	/** Metres between two points on a sphere of the earth's mean radius. */
	static double distance(double lat, double lon, double[] to) {
		double dLat = Math.toRadians(to[0] - lat);
		double dLon = Math.toRadians(to[1] - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(to[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static JsonObject result(JsonObject item) {
		JsonArray list = new JsonArray();
		list.add(item);
		JsonObject answer = new JsonObject();
		answer.add("result", list);
		return answer;
	}

	/**
	 * A category as the API names it: id, name, tag and the winter flag, without its parent; only
	 * the id for one the data set does not hold (a user's tour in an activity of its own).
	 */
	JsonObject category(String id) {
		if (!categories.containsKey(id)) {
			JsonObject unknown = new JsonObject();
			unknown.addProperty("id", id);
			return unknown;
		}
		JsonObject category = categories.get(id).deepCopy();
		category.remove("parent");
		return category;
	}

	// ---------------------- the objects, for the other parts ----------------------

	/** The object of the id (of the data set or added by a user), or null. */
	JsonObject object(String id) {
		return objects.get(id);
	}

	Iterable<JsonObject> objects() {
		return objects.values();
	}

	/** Adds or replaces an object under its id; it is then content like the data set's. */
	void putObject(JsonObject object) {
		objects.put(string(object, "id"), object);
	}

	void removeObject(String id) {
		objects.remove(id);
	}

	/** The region tree of the data set: {id,name,level,type,bbox,region:[...]}. */
	JsonObject regions() {
		return regions;
	}

	static String categoryOf(JsonObject object) {
		return string(object.getAsJsonObject("category"), "id");
	}

	static String lastModified(JsonObject object) {
		return string(object.getAsJsonObject("meta").getAsJsonObject("date"), "lastModified");
	}

	// ---------------------- placeholders, helpers ----------------------

	/** A plain PNG in a colour taken from the name. */
	private static byte[] placeholder(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.8f)));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String string(JsonObject object, String name) {
		return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return result;
	}

	static void json(HttpExchange exchange, JsonObject answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A key pair and self-signed certificate for "localhost", made by the JDK's keytool. */
	private static SSLContext createSslContext() throws IOException, GeneralSecurityException {
		File store = File.createTempFile("stubserver", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "EC",
				"-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
				.redirectErrorStream(true).start();
		byte[] output = process.getInputStream().readAllBytes();
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(store);
		keyStore.load(in, STORE_PASSWORD);
		in.close();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, STORE_PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}
}
