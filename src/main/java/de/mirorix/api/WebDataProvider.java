/*
 * Read-only provider that fetches JSON over HTTP and parses it with the JsonStreamer from
 * createParser. Load calls pass the tag straight to requestStream as the URL. resolveKey turns a
 * data key into such a URL on the project API host, and store calls always throw IOException.
 */
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppSettings;
import de.mirorix.framework.HttpRequest;
import de.mirorix.objects.TreeType;
import de.mirorix.helpers.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

import lombok.SneakyThrows;

public class WebDataProvider extends ParsingDataProvider {

	private Context context;

	public WebDataProvider(Context context) {
		super();
		this.context = context;
	}

	@Override
	public boolean isReadable() {
		return true;
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public <T> void storeObject(String tag, T object, SyncOptions options) throws IOException {
		throw new IOException("Currently this WebDataProvider doesn't support storing (uploads). Check supportsWriting()");
	}

	@Override
	public <T> T loadObject(String tag, Type returnType, SyncOptions options) {
		// The tag must already be a full URL, such as one from resolveKey; options must not be
		// null.
		return createParser(options).read(requestStream(tag), returnType, options.isEnabled());
	}
	
	@Override
	public <T> void storeCollection(String tag, Collection<T> objects, SyncOptions options) throws IOException {
		throw new IOException("Currently this WebDataProvider doesn't support storing (uploads). Check supportsWriting()");
	}

	@Override
	public <T> void loadCollectionObject(String tag, Type valueType, Set<Integer> keys, Collection<T> receivers,
			SyncOptions options) {
		createParser(options).readInto(requestStream(tag), valueType, keys, options.isEnabled(), options.isVerbose(),
				receivers);
	}

	@Override
	public String getName() {
		return "WebProvider";
	}

	/**
	 * Keys naming a TreeType map to its tree path, with display=verbose added for TOPTIP. Keys
	 * starting with "details-" map to /oois/ plus the rest, with verbose display and category
	 * fallback. Any other key returns null. For "details-42" the path ends in /oois/42, and the
	 * query carries display, categoryHandling, key and lang.
	 */
	public String resolveKey(String key) {
		Uri.Builder builder = null;
		TreeType treeType = TreeType.getByIdentifier(key);
		if (treeType != null) {
			builder = createUriBuilder(treeType.getTreePath());
			if (treeType.equals(TreeType.TOPTIP)) {
				builder.appendQueryParameter("display", "verbose");
			}
		} else if (key.startsWith("details-")) {
			builder = createUriBuilder("/oois/".concat(key.replace("details-", "")));
			builder.appendQueryParameter("display", "verbose");
			builder.appendQueryParameter("categoryHandling", "fallback");
		}
		if (builder == null) {
			return null;
		}
		// Auth parameters are appended last, after the key-specific ones.
		ApiUtils.appendAuthParams(builder);
		return builder.build().toString();
	}

	private Uri.Builder createUriBuilder(String path) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ApiUrls.getScheme());
		builder.authority(ApiUrls.getApiHost());
		// Every path is rooted at /api/project/ plus the configured project ID.
		builder.path("/api/project/".concat(AppSettings.getAppConfig().getProjectId()).concat(path));
		return builder;
	}

	@SneakyThrows
	private InputStream requestStream(String url) {
		AppLog.error(getClass(), "REQUEST: " + url);
		HttpRequest request = new HttpRequest(context);
		// SneakyThrows lets IO errors from opening the stream leave without a throws clause; a
		// null stream becomes an IOException.
		InputStream inputStream = request.get(url).openStream();
		if (inputStream != null) {
			return inputStream;
		} else {
			throw new IOException(url + " failed. See stacktrace for further information.");
		}
	}

}
