package de.mirorix.api;

import com.google.gson.Gson;

public abstract class ParsingDataProvider extends AbstractProvider {

	/**
	 * A null options object, or one without a Gson, falls back to the parser's default Gson.
	 */
	protected JsonStreamer createParser(SyncOptions options) {
		Gson gson = options != null ? options.getGson() : null;
		JsonStreamer parser = gson != null ? new JsonStreamer(gson) : new JsonStreamer();
		return parser;
	}
}
