/*
 * Caches the tour and poi details for a top tip tree once that tree has been delivered. For each
 * entry in the tree's request map, it loads the details of the listed ids through the read
 * provider named "WebProvider", in chunks. It then saves the combined list under a cache key that
 * PurchasesSync derives from the entry's key. An optional set of allowed keys limits which entries
 * are processed. That set must be filled before deliver runs to have any effect.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.helpers.AppLog;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.WebTopTipTree;
import de.mirorix.sync.PurchasesSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Callback that caches the tour and poi details of a top tip tree
 */

public class TopTipDetailCacher implements ResultCallback {

    private Context context;
    /**
     * Null means every key is accepted. Once created, the set holds at least one entry, because
     * addAllowedKeys returns before creating it when given no keys.
     */
    private Set<String> allowedKeys;

    public TopTipDetailCacher(Context context) {
        this.context = context;
        allowedKeys = null;
    }

    public void addAllowedKeys(String... keys) {
        // A null or empty argument leaves the filter unchanged, so calling with nothing never
        // switches filtering on.
        if (keys == null || keys.length <= 0) {
            return;
        }
        if (allowedKeys == null) {
            allowedKeys = new HashSet<String>();
        }
        Collections.addAll(allowedKeys, keys);
    }

    public void clearAllowedKeys() {
        // Returning to null restores the unfiltered mode, rather than leaving an empty set that
        // would reject every key.
        allowedKeys = null;
    }

    @Override
    public void deliver(Transformer<?> transformer, Object result) {
        AppLog.error(getClass(), "onObjectTransformed()");
        // Results from any other transformer type are ignored.
        if (transformer instanceof WebTopTipTree) {
            AppLog.error(getClass(), "onObjectTransformed() -  webtoptiptree");

            ContentManager contentManager = ContentManager.getInstance(context);
            Iterator<Entry<String, List<String>>> it = ((WebTopTipTree) transformer).getRequestMap().entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> pairs = it.next();
                // Keys outside a non-null allow-list are skipped without loading anything.
                if (allowedKeys != null && !allowedKeys.contains(pairs.getKey())) {
                    continue;
                }
                try {
                    // Collects the results of every chunk for this key, so they are saved as one
                    // list.
                    List<TourOrPoi> list = new ArrayList<TourOrPoi>();
                    if (pairs.getValue().size() > 0) {
                        for (String requestString : ApiUtils.splitIntoChunks(pairs.getValue())) {
                            ArrayList<TourOrPoi> result1 = new ArrayList<TourOrPoi>();
                            // Each chunk is loaded into a fresh list, with the request key
                            // "details-" plus the chunk string and default sync options.
                            contentManager.getProvider().findReadProvider("WebProvider").loadInto("details-" + requestString, TourOrPoi.class, result1, SyncOptions.newBuilder().build());
                            list.addAll(result1);
                        }
                    }
                    // An empty result saves nothing, so any list already cached under this key
                    // stays as it was.
                    if (list.size() > 0) {
                        contentManager.getProvider().save(PurchasesSync.getCacheKey(pairs.getKey()), list);
                    }
                } catch (IOException e) {
                    // A failed load drops all chunks gathered for this key and moves on to the
                    // next entry.
                    e.printStackTrace();
                }
            }
        }
    }
}
