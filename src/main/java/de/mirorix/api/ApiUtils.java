/*
 * Static helpers for API URLs: one packs ID collections into comma-joined strings of at most 100
 * entries, and the other adds the configured API key and content language as query parameters.
 */
package de.mirorix.api;

import android.net.Uri;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;

import java.util.Collection;
import java.util.Iterator;

public class ApiUtils {

    /**
     * Joins the entries into comma separated strings of at most 100 entries each.
     */
    public static String[] splitIntoChunks(Collection<String> collection) {
        String[] chunks;
        // A null or empty collection gives an empty array.
        if (collection != null && collection.size() != 0) {
            int chunkArrayLength;
            int maxChunkLength = 100;
            // Ceiling division: 250 entries give 2 + 1 = 3 chunks, and exactly 200 give 2.
            if (collection.size() % maxChunkLength == 0) {
                chunkArrayLength = collection.size() / maxChunkLength;
            } else {
                chunkArrayLength = (collection.size() / maxChunkLength) + 1;
            }
            chunks = new String[chunkArrayLength];
            Iterator<String> ids = collection.iterator();
            StringBuilder chunkBuilder = new StringBuilder();
            int callCount = 0;
            int chunkCount = 0;
            while (ids.hasNext()) {
                callCount++;
                chunkBuilder.append(ids.next());
                // Every 100th entry closes a chunk without a trailing comma; every other entry
                // gets a comma appended.
                if (callCount % maxChunkLength == 0) {
                    chunks[chunkCount] = chunkBuilder.toString();
                    chunkCount++;
                    chunkBuilder = new StringBuilder();
                } else {
                    chunkBuilder.append(",");
                }
            }
            // The last partial chunk always ends in a comma, which is cut off here; for 250
            // entries the third chunk holds entries 201 to 250.
            if (callCount % maxChunkLength != 0 && chunkBuilder.length() > 0) {
                int commaPosition = chunkBuilder.length() - 1;
                chunks[chunkCount] = chunkBuilder.substring(0, commaPosition);
            }
        } else {
            chunks = new String[0];
        }
        return chunks;
    }

    public static void appendAuthParams(Uri.Builder builder) {
        AppConfig config = AppSettings.getAppConfig();
        builder.appendQueryParameter("key", config.getApiKey());
        builder.appendQueryParameter("lang", config.getContentLanguage());
    }
}
