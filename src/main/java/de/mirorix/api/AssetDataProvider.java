/*
 * Read-only provider that loads gzip-compressed JSON from the app's assets. Each tag maps to the
 * asset path plus the tag plus ".gz.ogg". That file is decompressed and parsed by the JsonStreamer
 * from createParser, and every store call throws IOException.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

public class AssetDataProvider extends ParsingDataProvider  {

	private Context context;
	private String path; 

	public AssetDataProvider(Context context, String path) {
		super();
		this.context = context;
		// Normalised to a relative path with a trailing slash, such as "/data" becoming "data/".
		// An empty or null path becomes "", the asset root.
		if (path != null && path.length() > 0) {
			this.path = path;
			if (!this.path.endsWith("/")) {
				this.path = this.path.concat("/");
			}
			if (this.path.startsWith("/")) {
				this.path = this.path.substring(1);
			}
		} else {
			this.path = "";
		}
	}
	
	@Override
	public <T> void storeObject(String tag, T object, SyncOptions options) throws IOException {
		throw new IOException("An asset based data provider doesn't support writing. Check supportsWriting()");
	}

	@SneakyThrows
	@Override
	public <T> T loadObject(String tag, Type returnType, SyncOptions options) {
		// With path "data/" and tag "trees" this opens "data/trees.gz.ogg". SneakyThrows lets an
		// IOException from open escape without a throws clause. options must not be null, as
		// isEnabled is called on it.
		GZIPInputStream in = new GZIPInputStream(context.getAssets().open(path + tag + ".gz.ogg"));
		return createParser(options).read(in, returnType, options.isEnabled());
	}
	
	@Override
	public <T> void storeCollection(String tag, Collection<T> objects,
			SyncOptions options) throws IOException {
		throw new IOException("An asset based data provider doesn't support writing. Check supportsWriting()");
	}

	@Override
	public <T> void loadCollectionObject(String tag, Type valueType, Set<Integer> keys,
			Collection<T> receivers, SyncOptions options) throws IOException {
		GZIPInputStream in = new GZIPInputStream(context.getAssets().open(path + tag + ".gz.ogg"));
		// Parsed values are added to receivers; keys and the options' verbose flag are passed on
		// to the parser.
		createParser(options).readInto(in, valueType, keys, options.isEnabled(), options.isVerbose(), receivers);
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
	public String getName() {
		return "assetsprovider";
	}
}
