/*
 * Loads an object for an API request through tiers: a JSON file in app-private storage, optionally
 * the provider from ContentManager, then the web through the subclass's ApiExecutor. Any object
 * found in a cache is returned at once and may be refreshed from the web on a background thread
 * when the file is old enough. Every object fetched from the web is written back to the file.
 * Failures in any tier are logged and yield null, so callers get null when no tier has the data.
 */
package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zendelix.async.ThreadUtils;
import com.zendelix.units.UnitFactory;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.Property;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CachedDataLoader {
	private AppConfig config;
	private Gson gson;
	private AbstractProvider dataProvider;
	private Context context;

	public CachedDataLoader(Context context) {
		this.context = context;
		this.config = AppSettings.getAppConfig();
		this.gson = new Gson();
		this.dataProvider = ContentManager.createProvider(context);
	}

	protected boolean useApiCache() {
		return false;
	}

	protected String getLanguage() {
		return config.getContentLanguage();
	}

	protected void deleteCacheFile(String file) {
		context.deleteFile(file);
	}

	protected <T> T loadCachedOrWeb(ApiRequest request, String fileName, Class<T> type) {
		AppLog.info(getClass(), "loading data from cache: " + fileName);
		T object = loadFromFile(fileName, type);

		// The API cache tier is off unless a subclass overrides useApiCache; a hit is copied into
		// the file cache so the next call finds it there.
		if (object == null && useApiCache()) {
			AppLog.info(getClass(), "data not found, load from API cache");
			object = loadFromApiCache(fileName, type);
			if (object != null) {
				writeCache(fileName, object, type);
			}
		}

		if (object == null) {
			AppLog.info(getClass(), "data not found, load from web");
			object = loadFromWeb(request, type);
			if (object != null) {
				writeCache(fileName, object, type);
			}
		} else {
			// Runs for hits from either cache tier; the caller still gets the cached object, and a
			// newer copy only lands in the file for later calls.
			updateInBackground(request, fileName, type);
		}
		return object;
	}

	protected <T> T refresh(ApiRequest request, String file, Class<T> type) {
		// Deleting the file forces a fall-through to the API cache or the web.
		deleteCacheFile(file);
		return loadCachedOrWeb(request, file, type);
	}

	protected abstract ApiExecutor getExecutor();

	protected <T> void writeCache(String fileName, T object, Class<T> type) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier file of the same name.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos != null) {
			JsonWriter writer = JsonStreamer.createWriter(fos);
			try {
				gson.toJson(object, type, writer);
				writer.close();
				fos.close();
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected <T> T parseResponse(ApiResponse response, Class<T> type) {
		T object = null;
		if (response != null && response.hasJson()) {
			try {
				object = gson.fromJson(response.getBodyString(), type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	protected <T> T loadFromApiCache(String fileName, Class<T> type) {
		T object = null;
		try {
			// Names with these prefixes hold a list of Property entries, which is wrapped into one
			// Property; the cast to T holds only when the caller asks for Property.
			if (fileName.startsWith("community-properties-") || fileName.startsWith("community-difficulties-")) {
				List<Property> prop = new ArrayList<Property>();
				dataProvider.loadInto(fileName, Property.class, prop);
				object = (T) new Property(prop);
			} else {
				object = dataProvider.load(fileName, type);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object;
	}

	protected <T> T loadFromWeb(ApiRequest request, Class<T> type) {
		ApiExecutor executor = getExecutor();
		ApiResponse response = executor.execute(request);
		return parseResponse(response, type);
	}

	/**
	 * A missing file is logged and gives null, as does unreadable or malformed JSON.
	 */
	protected <T> T loadFromFile(String fileName, Class<T> type) {
		T object = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			AppLog.info(getClass(), "file " + fileName + " not found");
		}
		if (fis != null) {
			try {
				JsonReader reader = JsonStreamer.createReader(fis);
				object = new Gson().fromJson(reader, type);
				reader.close();
				fis.close();
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	private <T> void updateInBackground(final ApiRequest request, final String fileName, final Class<T> type) {
		// A missing file has lastModified 0, so its age counts as very large.
		File cacheFile = new File(context.getFilesDir(), fileName);
		long difference = System.currentTimeMillis() - cacheFile.lastModified();
		// Refreshes when on Wi-Fi and older than the Wi-Fi maximum age, or when the connection is
		// not bad and older than the mobile maximum age; the second test applies on Wi-Fi as well.
		if ((NetworkUtils.isWifi() && (difference > UnitFactory.timeUnits().wifiMaxAgeMillis(1.0)))
				|| (!NetworkUtils.isBadConnection() && difference > UnitFactory.timeUnits().mobileMaxAgeMillis(1.0))) {
			AppLog.info(getClass(), "updating  data asynchronously: " + fileName);
			ThreadUtils.runInBackground(new Runnable() {

				@Override
				public void run() {
					// A failed web load leaves the existing file untouched.
					T object = loadFromWeb(request, type);
					if (object != null) {
						writeCache(fileName, object, type);
						AppLog.info(getClass(), "updated data asynchronously: " + fileName);
					}
				}
			});
		}
	}
}
