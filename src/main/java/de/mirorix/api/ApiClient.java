package de.mirorix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.mirorix.activities.BaseActivity;
import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppSettings;
import de.mirorix.application.DeviceInfo;
import de.mirorix.apicache.ApiCacheFacade;
import de.mirorix.framework.HttpRequest;
import de.mirorix.helpers.AppLog;
import de.mirorix.maps.AvalancheReportMapLayer;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.DynamicMenu;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.IdList;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.ProjectConfiguration;
import de.mirorix.objects.Region;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.WebTourOrPoi;
import de.mirorix.saveoffline.OfflineEntryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Client of the content API (https://host/api/project/projectId/...): loads tours, POIs and their
 * details, changed ids of categories, geo games, menus, the avalanche report and the app's version
 * info, and keeps the small bookkeeping the sync needs (pending update sets, last-modified dates,
 * basket keys). Details are cached through {@link DetailedOoiCache}.
 *
 * Answers of the API are objects whose first field holds an array, e.g. {"result":[...]}.
 */
public class ApiClient {

	/**
	 * Receives the progress of a category update (see CategoryUpdateService and
	 * CategoryUpdateReceiver).
	 */
	public interface FavoriteListener {
		void onUpdateStarted(String[] ids);

		void onUpdateFinished(String[] ids);

		void onCategoryUpdated(String id, Set<TourOrPoi> details);

		void onCategoryUnchanged(String id);

		void onCategoryFailed(String id);
	}

	private static final String PREFERENCES = "API_CLIENT";

	/**
	 * The watch list ("Merkzettel") of older app versions, kept as a category file.
	 */
	private static final String LEGACY_FAVORITES_FILE = getCategoryFileName("merkzettel");

	private static final String AVALANCHE_REPORT_FILE = "avalanche-report";

	private static ApiClient instance;

	private final Context context;

	private final Gson gson;

	private ApiClient(Context context) {
		this.context = context;
		gson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter()).create();
	}

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context.getApplicationContext());
		}
		return instance;
	}

	public static ApiClient forActivity(BaseActivity activity) {
		return getInstance(activity);
	}

	// ---------------------- names of cache files ----------------------

	/**
	 * Name of the file a category's objects are cached in, e.g. "oids-1234".
	 */
	public static String getCategoryFileName(String categoryId) {
		return "oids-" + categoryId;
	}

	/**
	 * A name usable as a file name: path separators become dashes.
	 */
	public static String cacheName(String name) {
		return name.replace('/', '-');
	}

	// ---------------------- device ----------------------

	public String getUserAgent() {
		return new DeviceInfo(context).getUserAgent();
	}

	public String getDeviceInfo() {
		return new DeviceInfo(context).getDeviceDescription();
	}

	/**
	 * The Referer sent with tile requests: the app's package as origin.
	 */
	public String getReferer(boolean secure) {
		return (secure ? "https" : ApiUrls.getScheme()) + "://" + context.getPackageName() + "/";
	}

	public String getPublicLink(TourOrPoi tourOrPoi) {
		return ApiUrls.getScheme() + "://www.zendelix.com/" + tourOrPoi.getId();
	}

	// ---------------------- streams ----------------------

	/**
	 * Opens a URL relative to the API base, e.g. "region/tree?territory=1&key=...". Null if the
	 * request failed.
	 */
	public InputStream openStream(String relativeUrl) {
		return open(ApiUrls.getApiBaseUrl() + stripSlash(relativeUrl));
	}

	/**
	 * Like {@link #openStream(String)}, always over https.
	 */
	public InputStream openApiStream(String relativeUrl) {
		return open(ApiUrls.getSecureApiBaseUrl() + stripSlash(relativeUrl));
	}

	public InputStream openBlacklistStream(String url) {
		return open(url);
	}

	/**
	 * Reads one object of the given class; null when the stream is null or cannot be parsed.
	 */
	public <T> T parse(InputStream stream, Class<T> clazz) {
		if (stream == null) {
			return null;
		}
		T result = null;
		try {
			JsonReader reader = JsonStreamer.createReader(stream);
			result = gson.fromJson(reader, clazz);
			reader.close();
		} catch (JsonSyntaxException | JsonIOException | IOException e) {
			AppLog.error(getClass(), "parse failed: " + e.getMessage());
		}
		return result;
	}

	private InputStream open(String url) {
		AppLog.info(getClass(), "REQUEST: " + url);
		return new HttpRequest(context).get(url).openStream();
	}

	private static String stripSlash(String url) {
		return url.startsWith("/") ? url.substring(1) : url;
	}

	private Uri.Builder projectUri(String path) {
		Uri.Builder builder = Uri.parse(ApiUrls.getProjectUrl() + AppSettings.getAppConfig().getProjectId() + path).buildUpon();
		ApiUtils.appendAuthParams(builder);
		return builder;
	}

	/**
	 * Reads the array in the first field of the answer into a list; null if the request failed.
	 */
	private <T> List<T> fetchList(String url, Type type) {
		InputStream stream = open(url);
		if (stream == null) {
			return null;
		}
		List<T> result = new ArrayList<T>();
		try {
			new JsonStreamer(gson).readInto(stream, type, null, true, false, result);
		} catch (Exception e) {
			// JsonStreamer rethrows I/O errors of the answer (a cut or broken answer) unchecked
			AppLog.error(getClass(), "broken answer of " + url + ": " + e);
			return null;
		}
		return result;
	}

	private <T> T fetchFirst(String url, Type type) {
		List<T> list = fetchList(url, type);
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	private String detailsUrl(String ids) {
		return projectUri("/oois/" + ids)
				.appendQueryParameter("display", "verbose")
				.appendQueryParameter("categoryHandling", "fallback")
				.build().toString();
	}

	// ---------------------- tours and POIs ----------------------

	/**
	 * Loads the objects with the given comma-separated ids from the API, in list form.
	 */
	public Set<TourOrPoi> loadTourOrPois(String ids) {
		List<WebTourOrPoi> list = fetchList(detailsUrl(ids), WebTourOrPoi.class);
		if (list == null) {
			return null;
		}
		Set<TourOrPoi> result = new LinkedHashSet<TourOrPoi>();
		for (WebTourOrPoi item : list) {
			result.add(item.transform());
		}
		return result;
	}

	/**
	 * Loads the details of the objects with the given comma-separated ids from the API; null if
	 * the request failed.
	 */
	public Set<DetailedTourOrPoi> loadDetailedTourOrPois(String ids) {
		List<DetailedWebTourOrPoi> list = fetchList(detailsUrl(ids), DetailedWebTourOrPoi.class);
		if (list == null) {
			return null;
		}
		Set<DetailedTourOrPoi> result = new LinkedHashSet<DetailedTourOrPoi>();
		for (DetailedWebTourOrPoi item : list) {
			result.add(item.transform());
		}
		return result;
	}

	public Set<DetailedTourOrPoi> loadDetails(String ids) {
		return loadDetailedTourOrPois(ids);
	}

	public Set<DetailedTourOrPoi> fetchPois(String ids) {
		return loadDetailedTourOrPois(ids);
	}

	public Set<DetailedTourOrPoi> findDetailedTourOrPois(String id) {
		return loadDetailedTourOrPois(id);
	}

	/**
	 * The stored details of an object, or null.
	 */
	public DetailedTourOrPoi getStoredPoi(String id) {
		return getDetailedTourOrPoi(id, AppSettings.getAppConfig().getContentLanguage());
	}

	public DetailedTourOrPoi getDetailedTourOrPoi(String id, String lang) {
		Object stored = DetailedOoiCache.loadDetailedFor(id, lang);
		return stored instanceof DetailedTourOrPoi ? (DetailedTourOrPoi) stored : null;
	}

	/**
	 * The stored details of an object, else its details loaded from the API (and stored).
	 */
	public DetailedTourOrPoi getDetailedTourOrPoi(String id) {
		DetailedTourOrPoi result = getStoredPoi(id);
		if (result == null) {
			Set<DetailedTourOrPoi> loaded = loadDetailedTourOrPois(id);
			if (loaded != null && !loaded.isEmpty()) {
				result = loaded.iterator().next();
				cacheDetails(result);
			}
		}
		return result;
	}

	public DetailedTourOrPoi loadTourOrPoi(String id) {
		return getDetailedTourOrPoi(id);
	}

	public void storePoi(DetailedTourOrPoi poi, String lang) {
		DetailedOoiCache.saveDetailed(poi, lang);
	}

	public void saveTourOrPoi(DetailedTourOrPoi poi, String lang) {
		storePoi(poi, lang);
	}

	public void cacheDetails(DetailedTourOrPoi poi) {
		DetailedOoiCache.saveDetailedWithDefaultKey(poi);
	}

	public void cacheAllDetails(Collection<DetailedTourOrPoi> pois) {
		for (DetailedTourOrPoi poi : pois) {
			cacheDetails(poi);
		}
	}

	public void cacheDetailedTourOrPois(Set<DetailedTourOrPoi> pois) {
		cacheAllDetails(pois);
	}

	public void storePois(Set<DetailedTourOrPoi> pois) {
		cacheAllDetails(pois);
	}

	/**
	 * Stored details for the ids; the ids without stored details (all of them with forceWeb) are
	 * loaded from the API in chunks and stored.
	 */
	public Set<DetailedTourOrPoi> getFavoritesFor(Set<String> ids, boolean forceWeb) {
		Set<DetailedTourOrPoi> result = new LinkedHashSet<DetailedTourOrPoi>();
		Set<String> missing = new HashSet<String>();
		for (String id : ids) {
			DetailedTourOrPoi stored = forceWeb ? null : getStoredPoi(id);
			if (stored != null) {
				result.add(stored);
			} else {
				missing.add(id);
			}
		}
		for (String chunk : ApiUtils.splitIntoChunks(missing)) {
			Set<DetailedTourOrPoi> loaded = loadDetailedTourOrPois(chunk);
			if (loaded != null) {
				cacheAllDetails(loaded);
				result.addAll(loaded);
			}
		}
		return result;
	}

	public Iterable<TourOrPoi> getTourOrPois(Set<String> ids, boolean forceWeb) {
		return new ArrayList<TourOrPoi>(getFavoritesFor(ids, forceWeb));
	}

	/**
	 * Marks the object as saved offline when its id is among the given ones.
	 */
	public TourOrPoi applyTagFilter(TourOrPoi tourOrPoi, Set<String> offlineIds) {
		if (offlineIds != null) {
			tourOrPoi.setSavedOffline(offlineIds.contains(tourOrPoi.getId()));
		}
		return tourOrPoi;
	}

	/**
	 * Ids of the objects saved offline.
	 */
	public Set<String> getOfflineIds() {
		OfflineEntryManager manager = new OfflineEntryManager(context);
		manager.open();
		Set<String> ids = manager.getObjectEntryIds();
		manager.close();
		return ids != null ? ids : new HashSet<String>();
	}

	public Set<String> getKnownIds() {
		return getOfflineIds();
	}

	/**
	 * Loads the details of the ids again; with storedOnly, only of those whose details are stored.
	 */
	public void updateTourOrPois(List<String> ids, boolean storedOnly) {
		Set<String> update = new HashSet<String>();
		for (String id : ids) {
			if (!storedOnly || DetailedOoiCache.isSaved(id)) {
				update.add(id);
			}
		}
		for (String chunk : ApiUtils.splitIntoChunks(update)) {
			Set<DetailedTourOrPoi> loaded = loadDetailedTourOrPois(chunk);
			if (loaded != null) {
				cacheAllDetails(loaded);
			}
		}
	}

	/**
	 * Loads the details of the object again and stores them.
	 */
	public void refresh(String id) {
		Set<DetailedTourOrPoi> loaded = loadDetailedTourOrPois(id);
		if (loaded != null) {
			cacheAllDetails(loaded);
		}
	}

	/**
	 * Takes a deleted condition out of the conditions basket and the detail cache.
	 */
	public void removeCondition(String conditionId) {
		ContentManager manager = ContentManager.getInstance(context);
		Set<String> ids = manager.getFavoriteIds(BasketType.MYCONDITIONS.getId());
		if (ids.remove(conditionId)) {
			manager.saveFavoriteIds(BasketType.MYCONDITIONS.getId(), ids);
		}
		DetailedOoiCache.deleteDetailed(conditionId);
	}

	/**
	 * The favourites older app versions kept in the watch list file (the "Merkzettel"); empty when
	 * there is none.
	 */
	public List<TourOrPoi> getFavorites() {
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		File file = new File(context.getFilesDir(), LEGACY_FAVORITES_FILE);
		if (file.exists()) {
			try {
				new JsonStreamer(gson).readInto(new FileInputStream(file), TourOrPoi.class, null, false, false, result);
			} catch (IOException | RuntimeException e) {
				AppLog.error(getClass(), "old favorites not readable: " + e);
			}
		}
		return result;
	}

	// ---------------------- geo games ----------------------

	/**
	 * A geo game stored by {@link #loadGeoGame(String)}, or null when the id is not one.
	 */
	public GeoGame getGeoGame(String id) {
		File file = geoGameFile(id);
		if (!file.exists()) {
			return null;
		}
		try {
			return parse(new FileInputStream(file), GeoGame.class);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads a geo game from the API and stores it.
	 */
	public GeoGame loadGeoGame(String id) {
		GeoGame game = fetchFirst(detailsUrl(id), GeoGame.class);
		if (game != null) {
			try {
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(geoGameFile(id)), "UTF-8");
				gson.toJson(game, GeoGame.class, writer);
				writer.close();
			} catch (IOException e) {
				AppLog.error(getClass(), "geo game not saved: " + e);
			}
		}
		return game;
	}

	/**
	 * Ids of the project's geo games (the root category's objects of that type); null if the
	 * request failed.
	 */
	public Set<String> loadGeoGameIds() {
		IdList ids = parse(open(projectUri("/category/0/oois").appendQueryParameter("type", OoiType.GEOGAME.getName()).build().toString()), IdList.class);
		return ids != null ? ids.getStringSet() : null;
	}

	private File geoGameFile(String id) {
		return new File(context.getFilesDir(), "geogame-" + id);
	}

	/**
	 * The game's tour (stored, else loaded) carrying the game; the game itself if the tour is not
	 * available.
	 */
	public TourOrPoi geoGameToTourOrPoi(GeoGame game, Set<String> offlineIds) {
		TourOrPoi tour = game.getRelatedTourId() != null ? getDetailedTourOrPoi(game.getRelatedTourId()) : null;
		if (tour == null) {
			tour = game;
		}
		tour.setGeoGame(game);
		return applyTagFilter(tour, offlineIds);
	}

	// ---------------------- categories and their updates ----------------------

	/**
	 * Ids of the category's objects changed since lastModified (all of them without a date);
	 * null if the request failed.
	 */
	public Set<String> loadModifiedObjectIds(String categoryId, TreeType treeType, String lastModified, String dayOfInspection) {
		Uri.Builder builder = projectUri("/category/" + categoryId + "/oois")
				.appendQueryParameter("type", treeType.name().toLowerCase(Locale.US));
		if (lastModified != null) {
			builder.appendQueryParameter("lastModifiedAfter", lastModified);
		}
		if (dayOfInspection != null) {
			builder.appendQueryParameter("dayOfInspection", dayOfInspection);
		}
		InputStream stream = open(builder.build().toString());
		IdList ids = parse(stream, IdList.class);
		return ids != null ? ids.getStringSet() : null;
	}

	/**
	 * Saves the ids of a category still to be loaded.
	 */
	public void saveCollection(String categoryId, Set<String> ids) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(updateSetFile(categoryId)), "UTF-8");
			gson.toJson(ids, writer);
			writer.close();
		} catch (IOException e) {
			AppLog.error(getClass(), "update set not saved: " + e);
		}
	}

	/**
	 * The ids of a category still to be loaded: empty if none were saved, null if the saved set
	 * cannot be read.
	 */
	public Set<String> loadUpdateSet(String categoryId) {
		File file = updateSetFile(categoryId);
		if (!file.exists()) {
			return new HashSet<String>();
		}
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			Set<String> ids = gson.fromJson(reader, new TypeToken<HashSet<String>>() {}.getType());
			reader.close();
			return ids != null ? ids : new HashSet<String>();
		} catch (IOException | JsonSyntaxException | JsonIOException e) {
			AppLog.error(getClass(), "update set not readable: " + e);
			return null;
		}
	}

	private File updateSetFile(String categoryId) {
		return new File(context.getFilesDir(), "updateset-" + categoryId);
	}

	/**
	 * The date saved for the key by {@link #saveLastModified(String)} (file "lastmodified-key"),
	 * or null.
	 */
	public String resolveKey(String key) {
		File file = new File(context.getFilesDir(), "lastmodified-" + key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			char[] buffer = new char[64];
			int length = reader.read(buffer);
			reader.close();
			return length > 0 ? new String(buffer, 0, length) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void saveLastModified(String key) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), "lastmodified-" + key)), "UTF-8");
			writer.write(now());
			writer.close();
		} catch (IOException e) {
			AppLog.error(getClass(), "last modified not saved: " + e);
		}
	}

	// ---------------------- sync keys of the user's baskets ----------------------

	/**
	 * The date of the basket's last sync, from which on the server reports changes; null before
	 * the first one.
	 */
	public String getBasketKey(BasketType basket) {
		return preferences().getString("basket-" + basket.getId(), null);
	}

	public String getModifiedSince(BasketType basket) {
		return getBasketKey(basket);
	}

	/**
	 * The changes reported for the basket are taken: the next sync asks from now on.
	 */
	public void clearBasket(BasketType basket) {
		preferences().edit().putString("basket-" + basket.getId(), now()).apply();
	}

	public void refreshBasket(BasketType basket) {
		clearBasket(basket);
	}

	/**
	 * Forgets the basket's last sync, so the next one loads it whole.
	 */
	public void resetBasket(BasketType basket) {
		preferences().edit().remove("basket-" + basket.getId()).apply();
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	// ---------------------- regions ----------------------

	public RegionTreeLoader getRegionTreeLoader() {
		return new RegionTreeLoader(context, this);
	}

	/**
	 * Reads the region array in the file (private file, else the bundled API cache) and returns
	 * the indices of the regions whose id is one of regionIds, adding those regions to regions
	 * when given; included, when given, limits the indices looked at.
	 */
	public Set<Integer> loadInto(String filename, Collection<Region> regions, String[] regionIds, Set<Integer> included) {
		Set<Integer> result = new HashSet<Integer>();
		List<String> wanted = Arrays.asList(regionIds);
		try {
			InputStream stream;
			try {
				stream = context.openFileInput(filename);
			} catch (IOException e) {
				stream = ApiCacheFacade.openCompressed(context, filename);
			}
			JsonReader reader = JsonStreamer.createReader(stream);
			reader.beginArray();
			for (int index = 0; reader.hasNext(); index++) {
				if (included != null && !included.contains(index)) {
					reader.skipValue();
					continue;
				}
				Region region = gson.fromJson(reader, Region.class);
				if (region != null && wanted.contains(region.getId())) {
					result.add(index);
					if (regions != null) {
						regions.add(region);
					}
				}
			}
			reader.endArray();
			reader.close();
		} catch (IOException | JsonSyntaxException | JsonIOException e) {
			AppLog.error(getClass(), "region file " + filename + " not readable: " + e);
		}
		return result;
	}

	// ---------------------- menus, configuration, avalanche report ----------------------

	public DynamicMenu getDynamicMenu(String menuId) {
		return fetchFirst(projectUri("/menu/" + menuId).build().toString(), DynamicMenu.class);
	}

	public ProjectConfiguration.VersionInfo getVersionInfo() {
		ProjectConfiguration configuration = fetchFirst(projectUri("/config").build().toString(), ProjectConfiguration.class);
		return configuration != null ? configuration.getVersionInfo() : null;
	}

	/**
	 * The avalanche report, loaded from the API and kept in a file; the file is read instead
	 * unless forceRefresh, and when the API does not answer.
	 */
	public AvalancheReport loadAvalancheReport(boolean forceRefresh) {
		File file = new File(context.getFilesDir(), AVALANCHE_REPORT_FILE);
		AvalancheReport report = null;
		if (!forceRefresh && file.exists()) {
			report = readAvalancheReport(file);
		}
		if (report == null) {
			report = fetchFirst(projectUri("/avalanchereport").build().toString(), AvalancheReport.class);
			if (report != null) {
				try {
					OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
					gson.toJson(report, writer);
					writer.close();
				} catch (IOException e) {
					AppLog.error(getClass(), "avalanche report not saved: " + e);
				}
			} else if (file.exists()) {
				report = readAvalancheReport(file);
			}
		}
		return report;
	}

	private AvalancheReport readAvalancheReport(File file) {
		try {
			return parse(new FileInputStream(file), AvalancheReport.class);
		} catch (IOException e) {
			return null;
		}
	}

	public AvalancheReportMapLayer loadAvalancheReportMapLayer() {
		AvalancheReport report = loadAvalancheReport(false);
		return report != null ? AvalancheReportMapLayer.create(report.getRegions()) : null;
	}
}
