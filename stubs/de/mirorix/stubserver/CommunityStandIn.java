/*
 * Stands in for the community and sync part of the maker's REST server (under /api/ of the api
 * host), for ContentStubServer: the accounts of the data set's "community" entry plus those
 * registered here, their sessions, profiles, baskets, own tours, conditions and comments, all held
 * in memory. It answers what CommunityUrls, CommunityTask, ProfileManager, BasketClient,
 * MyToursSync, CommentSyncTask, ConditionSyncTask and PurchasesSync send. A refusal comes as HTTP
 * 200 with the server's message in "status" (read by ApiResponse, mapped by CommunityError); a
 * missing or foreign token as 401/403. Mail is not sent: the link it would carry is kept per
 * user name (getMailLink). Nobody has bought anything: the purchase list is empty and the profile
 * says "purchases": false.
 */
package de.mirorix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static de.mirorix.stubserver.ContentStubServer.json;
import static de.mirorix.stubserver.ContentStubServer.notFound;
import static de.mirorix.stubserver.ContentStubServer.send;
import static de.mirorix.stubserver.ContentStubServer.string;

public class CommunityStandIn {

	/** The category the users' conditions are filed under. */
	private static final String CONDITION_CATEGORY = "700";

	private final ContentStubServer content;
	private final Set<String> secrets = new HashSet<String>();
	/** Accounts by lower-case user name. */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** User name of each session token. */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** User name of each activation and password-reset hash. */
	private final Map<String, String> hashes = new HashMap<String, String>();
	/** The link of the last mail to each user name. */
	private final Map<String, String> mails = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, String> imageTypes = new HashMap<String, String>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private int nextId = 100001;

	private static class Account {
		String userId;
		String username;
		String password;
		boolean active;
		String mobileAppCommand;
		JsonObject profile;
		/** Baskets by id: {id,title,item:[{id}]}; each user has the default web baskets. */
		final Map<String, JsonObject> baskets = new LinkedHashMap<String, JsonObject>();
		{
			for (String id : new String[] {"default", "done", "planned", "mymap"}) {
				JsonObject basket = new JsonObject();
				basket.addProperty("id", id);
				basket.addProperty("title", id);
				basket.add("item", new JsonArray());
				baskets.put(id, basket);
			}
		}
		/** Ids of the user's tours and conditions (objects of the content). */
		final Set<String> tours = new LinkedHashSet<String>();
		final Set<String> conditions = new LinkedHashSet<String>();
	}

	CommunityStandIn(ContentStubServer content, JsonObject community) {
		this.content = content;
		for (JsonElement secret : community.getAsJsonArray("secrets")) {
			secrets.add(secret.getAsString());
		}
		for (JsonElement element : community.getAsJsonArray("accounts")) {
			JsonObject entry = element.getAsJsonObject();
			Account account = new Account();
			account.userId = string(entry, "userId");
			account.username = string(entry, "username");
			account.password = string(entry, "password");
			account.active = entry.get("active").getAsBoolean();
			account.profile = entry.getAsJsonObject("profile").deepCopy();
			accounts.put(account.username.toLowerCase(Locale.ROOT), account);
		}
	}

	/**
	 * The link of the last mail the server would have sent to the user: the activation link
	 * (https, on this server; opening it activates the account and redirects to the app's
	 * "activate" command) or the app's reset-password command with its hash; null if none.
	 */
	public String getMailLink(String username) {
		return mails.get(username.toLowerCase(Locale.ROOT));
	}

	byte[] getImage(String id) {
		return images.get(id);
	}

	String getImageType(String id) {
		return imageTypes.get(id);
	}

	/** The comments on the object, oldest first. */
	JsonArray commentsOn(String objectId) {
		JsonArray list = new JsonArray();
		for (JsonObject comment : comments) {
			if (objectId.equals(string(comment, "relatedData"))) {
				list.add(comment);
			}
		}
		return list;
	}

	// ---------------------- requests ----------------------

	void handle(HttpExchange exchange, String method, String[] path, Map<String, String> query, byte[] body) throws IOException {
		JsonObject request = parse(body);
		if (path[1].equals("community") && path.length == 3) {
			community(exchange, method, path[2], query, request);
		} else if (path[1].equals("user") && path.length >= 3) {
			user(exchange, method, path, query, request);
		} else if (path[1].equals("condition")) {
			condition(exchange, method, path, query, request);
		} else if (path[1].equals("tour")) {
			tour(exchange, method, path, query, request);
		} else {
			notFound(exchange);
		}
	}

	/** /api/community/<what>: login, logout, register, activation, password reset. */
	private void community(HttpExchange exchange, String method, String what, Map<String, String> query, JsonObject request) throws IOException {
		if (what.equals("activate") && method.equals("GET")) {
			activate(exchange, query.get("hash"));
			return;
		}
		if (!method.equals("POST")) {
			send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (what.equals("login")) {
			json(exchange, login(string(request, "username"), string(request, "password"), string(request, "secret")));
		} else if (what.equals("logout")) {
			tokens.remove(string(request, "token") != null ? string(request, "token") : query.get("token"));
			json(exchange, status("success"));
		} else if (what.equals("register")) {
			json(exchange, register(request));
		} else if (what.equals("resendactivationemail")) {
			Account account = account(string(request, "username"));
			if (account == null) {
				json(exchange, status("username unknown"));
			} else {
				mailActivation(account);
				json(exchange, status("success"));
			}
		} else if (what.equals("resetpasswordmail")) {
			Account account = account(string(request, "username"));
			if (account == null) {
				json(exchange, status("username unknown"));
			} else {
				mails.put(key(account), string(request, "mobileAppCommand") + "?hash=" + newHash(account));
				json(exchange, status("success"));
			}
		} else if (what.equals("changepassword")) {
			Account account = accounts.get(hashes.get(query.get("hash")));
			String problem = account == null ? "hashkey invalid" : newPasswordProblem(request);
			if (problem != null) {
				json(exchange, status(problem));
			} else {
				// the mail reached its owner, which is what activation checks as well
				hashes.remove(query.get("hash"));
				account.password = string(request, "newPassword");
				account.active = true;
				json(exchange, status("success"));
			}
		} else {
			notFound(exchange);
		}
	}

	/**
	 * {userId, token, username}: a new session for a known, active account whose password
	 * matches, asked with one of the app secrets the server knows; else the refusal.
	 */
	private JsonObject login(String username, String password, String secret) {
		Account account = username != null ? account(username) : null;
		if (secret == null || !secrets.contains(secret)) {
			return status("bad secret");
		} else if (account == null) {
			return status("wrong email");
		} else if (!account.password.equals(password)) {
			return status("wrong password");
		} else if (!account.active) {
			return status("user not active - accept tos");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, key(account));
		JsonObject answer = new JsonObject();
		answer.addProperty("userId", account.userId);
		answer.addProperty("token", token);
		answer.addProperty("username", account.username);
		return answer;
	}

	/**
	 * A new, not yet active account from CommunityJsonBuilder.buildRegistration's body; the
	 * activation link goes to its mail.
	 */
	private JsonObject register(JsonObject request) {
		JsonObject auth = request.getAsJsonObject("auth");
		String username = auth != null ? string(auth, "username") : null;
		JsonObject configuration = request.getAsJsonObject("configuration");
		if (auth == null || !secrets.contains(string(auth, "secret"))) {
			return status("bad secret");
		} else if (username == null || !username.contains("@")) {
			return status("wrong email");
		} else if (account(username) != null) {
			return status("email in use");
		} else if (string(auth, "password") == null || string(auth, "password").isEmpty()) {
			return status("wrong password");
		} else if (configuration == null || !configuration.get("acceptGTC").getAsBoolean()) {
			return status("user not active - accept tos");
		}
		Account account = new Account();
		account.userId = newId();
		account.username = username;
		account.password = string(auth, "password");
		account.mobileAppCommand = string(request, "mobileAppCommand");
		account.profile = new JsonObject();
		account.profile.addProperty("forename", string(request, "forename"));
		account.profile.addProperty("lastname", string(request, "lastname"));
		account.profile.addProperty("subscribesNewsletter", configuration.has("oaNewsletterCommon")
				&& configuration.get("oaNewsletterCommon").getAsBoolean());
		accounts.put(key(account), account);
		mailActivation(account);
		JsonObject answer = new JsonObject();
		answer.addProperty("userId", account.userId);
		answer.addProperty("username", account.username);
		return answer;
	}

	private void mailActivation(Account account) {
		mails.put(key(account), "https://" + content.getHost() + "/api/community/activate?hash=" + newHash(account));
	}

	/** The mail's activation link: activates and sends the browser on to the app's command. */
	private void activate(HttpExchange exchange, String hash) throws IOException {
		Account account = accounts.get(hashes.remove(hash));
		if (account == null) {
			json(exchange, status("hashkey invalid"));
			return;
		}
		account.active = true;
		if (account.mobileAppCommand != null) {
			exchange.getResponseHeaders().set("Location", account.mobileAppCommand);
			send(exchange, 302, "application/json; charset=utf-8", status("success").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			json(exchange, status("success"));
		}
	}

	/** /api/user/<userId>[/...]: profile, password, own lists, baskets, comments. */
	private void user(HttpExchange exchange, String method, String[] path, Map<String, String> query, JsonObject request) throws IOException {
		if ("minimal".equals(query.get("display"))) {
			publicUser(exchange, method, path);
			return;
		}
		Account account = session(exchange, query, path[2]);
		if (account == null) {
			return;
		}
		String what = path.length > 3 ? path[3] : "";
		Instant after = since(query.get("lastModifiedAfter"));
		if (what.isEmpty() && method.equals("GET")) {
			json(exchange, profile(account));
		} else if (what.isEmpty() && method.equals("PUT")) {
			updateProfile(account, request);
			json(exchange, profile(account));
		} else if (what.equals("changepassword") && method.equals("POST")) {
			String problem = request.has("oldPassword") && !account.password.equals(string(request, "oldPassword"))
					? "wrong password" : newPasswordProblem(request);
			if (problem == null) {
				account.password = string(request, "newPassword");
			}
			json(exchange, status(problem == null ? "success" : problem));
		} else if ((what.equals("profileimage") || what.equals("backgroundimage")) && method.equals("DELETE")) {
			account.profile.remove(what.equals("profileimage") ? "imageId" : "backgroundImageId");
			json(exchange, status("success"));
		} else if (what.equals("tours") && method.equals("GET")) {
			json(exchange, idList(account.tours, after));
		} else if (what.equals("conditions") && method.equals("GET")) {
			json(exchange, idList(account.conditions, after));
		} else if (what.equals("comments") && method.equals("GET")) {
			json(exchange, commentList(account, after));
		} else if (what.equals("purchases") && method.equals("GET")) {
			json(exchange, idList(new HashSet<String>(), null));
		} else if (what.equals("community") && path.length == 6 && path[5].equals("comment") && method.equals("PUT")) {
			json(exchange, comment(account, path[4], request));
		} else if (what.equals("basket")) {
			basket(exchange, method, account, path, request);
		} else {
			send(exchange, 405, "text/plain", "not here".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** user/<id>[/tours|conditions|comments]?display=minimal: what others may see, without a token. */
	private void publicUser(HttpExchange exchange, String method, String[] path) throws IOException {
		Account account = null;
		for (Account candidate : accounts.values()) {
			if (candidate.userId.equals(path[2]) && candidate.active) {
				account = candidate;
			}
		}
		String what = path.length > 3 ? path[3] : "";
		if (account == null || !method.equals("GET")) {
			notFound(exchange);
		} else if (what.isEmpty()) {
			JsonObject profile = profile(account);
			JsonObject minimal = new JsonObject();
			for (String name : new String[] {"userId", "forename", "lastname", "fullName", "aboutMe", "sourceName", "town",
					"homeRegion", "imageId", "backgroundImageId", "publishedToursCount", "publishedConditionsCount", "userCommentsCount"}) {
				if (profile.has(name)) {
					minimal.add(name, profile.get(name));
				}
			}
			json(exchange, minimal);
		} else if (what.equals("tours")) {
			json(exchange, idList(account.tours, null));
		} else if (what.equals("conditions")) {
			json(exchange, idList(account.conditions, null));
		} else if (what.equals("comments")) {
			json(exchange, commentList(account, null));
		} else {
			notFound(exchange);
		}
	}

	/** The CommunityUser fields: the stored ones plus the names, counts and purchase flag worked out. */
	private JsonObject profile(Account account) {
		JsonObject profile = account.profile.deepCopy();
		profile.addProperty("userId", account.userId);
		profile.addProperty("fullName", fullName(account));
		profile.addProperty("sourceName", "Community");
		profile.addProperty("publishedToursCount", account.tours.size());
		profile.addProperty("publishedConditionsCount", account.conditions.size());
		profile.addProperty("userCommentsCount", commentList(account, null).getAsJsonArray("comment").size());
		profile.addProperty("purchases", false);
		return profile;
	}

	/** Takes the fields of CommunityJsonBuilder.buildProfile; new images are stored and named by id. */
	private void updateProfile(Account account, JsonObject request) {
		JsonObject profile = account.profile;
		for (String name : new String[] {"forename", "lastname", "gender", "aboutMe", "birthday", "web", "google", "twitter",
				"facebook", "instagram", "youtube", "xing", "linkedIn"}) {
			if (request.has(name)) {
				profile.add(name, request.get(name));
			}
		}
		if (request.has("homebase")) {
			profile.add("homeRegion", request.get("homebase"));
		}
		JsonObject address = request.getAsJsonObject("address");
		if (address != null) {
			profile.addProperty("zipCode", string(address, "zipcode"));
			profile.addProperty("town", string(address, "town"));
		}
		if (request.has("favouredSports")) {
			profile.add("favouredSports", request.get("favouredSports"));
		}
		if (request.has("outdoorQualifications")) {
			profile.add("qualifications", request.get("outdoorQualifications"));
		}
		if (request.has("profileImage")) {
			profile.addProperty("imageId", storeImage(request.getAsJsonObject("profileImage")));
		}
		if (request.has("backgroundImage")) {
			profile.addProperty("backgroundImageId", storeImage(request.getAsJsonObject("backgroundImage")));
		}
	}

	/**
	 * user/<id>/basket[/<basket>[/add|remove/<ids>]]: list, create (POST with title and items, or
	 * PUT under the client's id), read, delete, add and remove items. Answers the basket.
	 */
	private void basket(HttpExchange exchange, String method, Account account, String[] path, JsonObject request) throws IOException {
		if (path.length == 4 && method.equals("GET")) {
			JsonArray list = new JsonArray();
			account.baskets.values().forEach(list::add);
			JsonObject answer = new JsonObject();
			answer.add("basket", list);
			json(exchange, answer);
			return;
		}
		if (path.length == 4 && method.equals("POST")) {
			json(exchange, putBasket(account, newId(), string(request, "title"), request.getAsJsonArray("item")));
			return;
		}
		if (path.length == 5 && method.equals("PUT")) {
			json(exchange, putBasket(account, path[4], string(request, "title"), request.getAsJsonArray("item")));
			return;
		}
		JsonObject basket = account.baskets.get(path[4]);
		if (basket == null) {
			notFound(exchange);
		} else if (path.length == 5 && method.equals("GET")) {
			json(exchange, basket);
		} else if (path.length == 5 && method.equals("DELETE")) {
			account.baskets.remove(path[4]);
			json(exchange, status("success"));
		} else if (path.length == 7 && path[5].equals("add") && method.equals("PUT")) {
			Set<String> ids = itemIds(basket);
			for (String id : path[6].split(",")) {
				ids.add(id);
			}
			json(exchange, setItems(basket, ids));
		} else if (path.length == 7 && path[5].equals("remove") && method.equals("GET")) {
			Set<String> ids = itemIds(basket);
			for (String id : path[6].split(",")) {
				ids.remove(id);
			}
			json(exchange, setItems(basket, ids));
		} else {
			send(exchange, 405, "text/plain", "not here".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Creates the basket, or renames it if it exists; given items replace its items. */
	private JsonObject putBasket(Account account, String id, String title, JsonArray items) {
		JsonObject basket = account.baskets.get(id);
		if (basket == null) {
			basket = new JsonObject();
			basket.addProperty("id", id);
			basket.add("item", new JsonArray());
			account.baskets.put(id, basket);
		}
		basket.addProperty("title", title);
		if (items != null) {
			Set<String> ids = new LinkedHashSet<String>();
			for (JsonElement item : items) {
				ids.add(string(item.getAsJsonObject(), "id"));
			}
			setItems(basket, ids);
		}
		return basket;
	}

	private static Set<String> itemIds(JsonObject basket) {
		Set<String> ids = new LinkedHashSet<String>();
		for (JsonElement item : basket.getAsJsonArray("item")) {
			ids.add(string(item.getAsJsonObject(), "id"));
		}
		return ids;
	}

	private static JsonObject setItems(JsonObject basket, Set<String> ids) {
		JsonArray items = new JsonArray();
		for (String id : ids) {
			JsonObject item = new JsonObject();
			item.addProperty("id", id);
			items.add(item);
		}
		basket.add("item", items);
		return basket;
	}

	/**
	 * /api/condition (PUT: a new condition from CommunityJsonBuilder.buildPoi, which becomes content
	 * of the condition category) and /api/condition/<id> (DELETE by its author).
	 */
	private void condition(HttpExchange exchange, String method, String[] path, Map<String, String> query, JsonObject request) throws IOException {
		Account account = session(exchange, query, null);
		if (account == null) {
			return;
		}
		if (path.length == 2 && method.equals("PUT")) {
			if (string(request, "title") == null || string(request, "geometry") == null) {
				json(exchange, status("title and geometry needed"));
				return;
			}
			JsonObject condition = newObject(account, request, "condition");
			condition.add("category", idObject(CONDITION_CATEGORY));
			if (!condition.has("dayOfInspection")) {
				condition.addProperty("dayOfInspection", string(condition.getAsJsonObject("meta").getAsJsonObject("date"), "created"));
			}
			account.conditions.add(string(condition, "id"));
			content.putObject(condition);
			json(exchange, condition);
		} else if (path.length == 3 && method.equals("DELETE")) {
			deleteOwn(exchange, account, account.conditions, path[2]);
		} else {
			send(exchange, 405, "text/plain", "not here".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * /api/tour (PUT: a new own tour or poi from PoiJsonBuilder.poiToJson) and /api/tour/<id> (GET,
	 * with display=geometry only {id, geoJson}; POST: changes and new images; DELETE, of an own
	 * condition too). The tour becomes content too, so ApiClient loads it by id like the data set's.
	 */
	private void tour(HttpExchange exchange, String method, String[] path, Map<String, String> query, JsonObject request) throws IOException {
		Account account = session(exchange, query, null);
		if (account == null) {
			return;
		}
		if (path.length == 2 && method.equals("PUT")) {
			JsonObject tour = newObject(account, request, request.has("geoJson") || request.has("length") ? "tour" : "poi");
			account.tours.add(string(tour, "id"));
			content.putObject(tour);
			json(exchange, tour);
			return;
		}
		JsonObject tour = path.length == 3 ? content.object(path[2]) : null;
		if (tour == null) {
			notFound(exchange);
		} else if (method.equals("GET") && "geometry".equals(query.get("display"))) {
			JsonObject geometry = new JsonObject();
			geometry.addProperty("id", path[2]);
			geometry.addProperty("geoJson", string(tour, "geoJson") != null ? string(tour, "geoJson") : lineGeoJson(string(tour, "geometry")));
			json(exchange, geometry);
		} else if (method.equals("GET")) {
			json(exchange, tour);
		} else if (method.equals("DELETE") && account.conditions.contains(path[2])) {
			// CommunityTask.deleteConditionLocal deletes a condition through the tour URL
			deleteOwn(exchange, account, account.conditions, path[2]);
		} else if (!account.tours.contains(path[2])) {
			send(exchange, 403, "application/json; charset=utf-8", status("not your tour").toString().getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("POST")) {
			JsonObject images = tour.getAsJsonObject("images");
			fill(tour, request);
			if (request.has("images") && images != null && images.has("image")) {
				// new images come after those the tour has
				JsonArray all = images.getAsJsonArray("image");
				all.addAll(tour.getAsJsonObject("images").getAsJsonArray("image"));
				tour.getAsJsonObject("images").add("image", all);
			}
			tour.getAsJsonObject("meta").getAsJsonObject("date").addProperty("lastModified", now());
			json(exchange, tour);
		} else if (method.equals("DELETE")) {
			deleteOwn(exchange, account, account.tours, path[2]);
		} else {
			send(exchange, 405, "text/plain", "not here".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void deleteOwn(HttpExchange exchange, Account account, Set<String> own, String id) throws IOException {
		if (!own.contains(id)) {
			send(exchange, 403, "application/json; charset=utf-8", status("not yours").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		own.remove(id);
		content.removeObject(id);
		json(exchange, status("success"));
	}

	/**
	 * A new object of the user from a request body: its fields, a new id, the author and dates, the
	 * images stored; for a tour the "lon,lat,alt" geometry, start, length and elevation worked out
	 * from its GeoJSON.
	 */
	private JsonObject newObject(Account account, JsonObject request, String type) {
		JsonObject object = new JsonObject();
		object.addProperty("id", newId());
		object.addProperty("frontendtype", type);
		fill(object, request);
		if (!object.has("category") || string(object.getAsJsonObject("category"), "id") == null) {
			object.add("category", idObject(type.equals("tour") ? "100" : "200"));
		}
		JsonObject meta = object.has("meta") ? object.getAsJsonObject("meta") : new JsonObject();
		JsonObject date = new JsonObject();
		date.addProperty("created", now());
		date.addProperty("lastModified", now());
		meta.add("date", date);
		meta.addProperty("author", fullName(account));
		meta.addProperty("createdBy", account.userId);
		object.add("meta", meta);
		String geometry = string(object, "geoJson") != null ? geometryOf(string(object, "geoJson")) : null;
		if (geometry != null) {
			object.addProperty("geometry", geometry);
			String[] first = geometry.split(" ")[0].split(",");
			JsonObject start = new JsonObject();
			start.addProperty("lat", Double.parseDouble(first[1]));
			start.addProperty("lon", Double.parseDouble(first[0]));
			object.add("startingPoint", start);
			double[] summary = RoutingStandIn.summary(geometry);
			if (!object.has("length") || object.get("length").getAsDouble() == 0) {
				object.addProperty("length", Math.round(summary[0]));
			}
			JsonObject elevation = new JsonObject();
			elevation.addProperty("ascent", Math.round(summary[1]));
			elevation.addProperty("descent", Math.round(summary[2]));
			elevation.addProperty("minAltitude", Math.round(summary[3]));
			elevation.addProperty("maxAltitude", Math.round(summary[4]));
			object.add("elevation", elevation);
		} else if (!object.has("geometry") && object.has("startingPoint")) {
			JsonObject start = object.getAsJsonObject("startingPoint");
			object.addProperty("geometry", string(start, "lon") + "," + string(start, "lat"));
		}
		return object;
	}

	/** Copies the request's fields, storing the base64 images it carries and naming them by id. */
	private void fill(JsonObject object, JsonObject request) {
		for (Map.Entry<String, JsonElement> field : request.entrySet()) {
			if (!field.getKey().equals("id") && !field.getKey().equals("frontendtype")) {
				object.add(field.getKey(), field.getValue().deepCopy());
			}
		}
		JsonObject images = object.getAsJsonObject("images");
		if (images != null && images.has("image")) {
			for (JsonElement image : images.getAsJsonArray("image")) {
				JsonObject entry = image.getAsJsonObject();
				if (entry.has("data")) {
					entry.addProperty("id", storeImage(entry));
					entry.remove("data");
				}
			}
			if (images.getAsJsonArray("image").size() > 0 && !object.has("primaryImage")) {
				object.add("primaryImage", idObject(string(images.getAsJsonArray("image").get(0).getAsJsonObject(), "id")));
			}
		}
	}

	/** A comment (CommunityJsonBuilder.buildDetail) of the user on the object of the URL. */
	private JsonObject comment(Account account, String objectId, JsonObject request) {
		if (content.object(objectId) == null) {
			return status("object unknown");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", newId());
		fill(comment, request);
		comment.addProperty("relatedData", objectId);
		comment.addProperty("title", string(content.object(objectId), "title"));
		JsonObject meta = comment.has("meta") ? comment.getAsJsonObject("meta") : new JsonObject();
		JsonObject date = new JsonObject();
		date.addProperty("created", now());
		date.addProperty("lastModified", now());
		meta.add("date", date);
		meta.addProperty("author", fullName(account));
		meta.addProperty("createdBy", account.userId);
		comment.add("meta", meta);
		comments.add(comment);
		return comment;
	}

	/** {"comment":[...]}: the user's comments, changed after the time if given. */
	private JsonObject commentList(Account account, Instant after) {
		JsonArray list = new JsonArray();
		for (JsonObject comment : comments) {
			if (account.userId.equals(string(comment.getAsJsonObject("meta"), "createdBy")) && changedAfter(comment, after)) {
				list.add(comment);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("comment", list);
		return answer;
	}

	/** {"data":[{"id"}]}: the ids whose objects changed after the time if given. */
	private JsonObject idList(Set<String> ids, Instant after) {
		JsonArray list = new JsonArray();
		for (String id : ids) {
			JsonObject object = content.object(id);
			if (object != null && changedAfter(object, after)) {
				list.add(idObject(id));
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("data", list);
		return answer;
	}

	private static boolean changedAfter(JsonObject object, Instant after) {
		return after == null || Instant.parse(ContentStubServer.lastModified(object)).isAfter(after);
	}

	/** A lastModifiedAfter value; none for a missing or "null" one (MyToursSync sends that before the first sync). */
	private static Instant since(String value) {
		try {
			return value == null || value.equals("null") || value.isEmpty() ? null : Instant.parse(value);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	// ---------------------- helpers ----------------------

	/**
	 * The account of the request's token, which must be the one of the user id if given; else
	 * answers 401 (no valid token) or 403 (another user's path) and returns null.
	 */
	private Account session(HttpExchange exchange, Map<String, String> query, String userId) throws IOException {
		String username = tokens.get(query.get("token"));
		if (username == null) {
			send(exchange, 401, "application/json; charset=utf-8", status("invalid token").toString().getBytes(StandardCharsets.UTF_8));
			return null;
		}
		Account account = accounts.get(username);
		if (userId != null && !account.userId.equals(userId)) {
			send(exchange, 403, "application/json; charset=utf-8", status("not your account").toString().getBytes(StandardCharsets.UTF_8));
			return null;
		}
		return account;
	}

	/** Why the new password of the body can't be taken, or null. */
	private static String newPasswordProblem(JsonObject request) {
		String password = string(request, "newPassword");
		if (password == null || password.length() < 6) {
			return "password too short";
		}
		return password.equals(string(request, "newPasswordRetyped")) ? null : "passwords differ";
	}

	private String storeImage(JsonObject image) {
		String id = newId();
		images.put(id, Base64.getMimeDecoder().decode(string(image, "data")));
		imageTypes.put(id, string(image, "mimeType") != null ? string(image, "mimeType") : "image/jpeg");
		return id;
	}

	/** The "lon,lat,alt ..." geometry of a GeoJSON (Multi)LineString or Point, or null. */
	static String geometryOf(String geoJson) {
		try {
			JsonElement coordinates = JsonParser.parseString(geoJson).getAsJsonObject().get("coordinates");
			List<String> points = new ArrayList<String>();
			collectPoints(coordinates, points);
			return points.isEmpty() ? null : String.join(" ", points);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void collectPoints(JsonElement element, List<String> points) {
		if (element == null || !element.isJsonArray()) {
			return;
		}
		JsonArray array = element.getAsJsonArray();
		if (array.size() > 0 && array.get(0).isJsonPrimitive()) {
			StringBuilder point = new StringBuilder();
			for (int i = 0; i < Math.min(3, array.size()); i++) {
				point.append(i > 0 ? "," : "").append(array.get(i).getAsString());
			}
			points.add(point.toString());
		} else {
			for (JsonElement child : array) {
				collectPoints(child, points);
			}
		}
	}

	/** A GeoJSON LineString of a "lon,lat,alt ..." geometry. */
	static String lineGeoJson(String geometry) {
		JsonArray coordinates = new JsonArray();
		for (String point : geometry.split(" ")) {
			JsonArray position = new JsonArray();
			for (String value : point.split(",")) {
				position.add(Double.parseDouble(value));
			}
			coordinates.add(position);
		}
		JsonObject line = new JsonObject();
		line.addProperty("type", coordinates.size() > 1 ? "LineString" : "Point");
		line.add("coordinates", coordinates.size() > 1 ? coordinates : coordinates.get(0));
		return line.toString();
	}

	private Account account(String username) {
		return accounts.get(username.toLowerCase(Locale.ROOT));
	}

	private static String key(Account account) {
		return account.username.toLowerCase(Locale.ROOT);
	}

	private String newHash(Account account) {
		String hash = UUID.randomUUID().toString().replace("-", "");
		hashes.put(hash, key(account));
		return hash;
	}

	private String newId() {
		return Integer.toString(nextId++);
	}

	private static String fullName(Account account) {
		String forename = string(account.profile, "forename");
		String lastname = string(account.profile, "lastname");
		return ((forename != null ? forename : "") + " " + (lastname != null ? lastname : "")).trim();
	}

	private static JsonObject idObject(String id) {
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		return object;
	}

	private static JsonObject status(String status) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		return answer;
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static JsonObject parse(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
	}
}
