/*
 * Process-wide singleton that records usage events. The three public methods all funnel into
 * track. track does nothing unless tracing is enabled; otherwise it reads the JSON array string
 * from the preferences, appends one entry and writes the whole array back. Because this is a
 * read-modify-write on one stored value, track is synchronized on the single instance.
 */
package de.mirorix.tracing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.application.AppPreferences;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.TourOrPoi;

/**
 * Usage tracing: while the flavour enables tracing (AppSettings.isTracing), each traced aspect is
 * appended with its time (and the object, if any) to the JSON array kept in the usage_tracing
 * preference.
 */
public class AspectTracker {

    private static AspectTracker instance;

    private AspectTracker() {
    }

    /**
     * Created lazily on the first call; synchronized so concurrent first calls still share one
     * instance.
     */
    public static synchronized AspectTracker getInstance() {
        if (instance == null) {
            instance = new AspectTracker();
        }
        return instance;
    }

    public void trackAspect(AspectX aspect) {
        track(aspect, null);
    }

    public void trackAspect2(AspectX aspect, TourOrPoi tourOrPoi) {
        // Only the object's id is stored; a null tourOrPoi records the aspect without an id.
        track(aspect, tourOrPoi != null ? tourOrPoi.getId() : null);
    }

    public void trackAspect3(AspectX aspect) {
        track(aspect, null);
    }

    /**
     * Two threads interleaving read, append and write would lose one entry; the lock on the single
     * instance serialises them.
     */
    private synchronized void track(AspectX aspect, String objectId) {
        if (!AppSettings.isTracing()) {
            return;
        }
        AppPreferences preferences = Services.getAppPreferences();
        try {
            // A stored value that is not a JSON array throws JSONException; the error is logged
            // and this entry is dropped.
            JSONArray entries = new JSONArray(preferences.getUsageTracing());
            JSONObject entry = new JSONObject();
            entry.put("aspect", aspect.name());
            // Milliseconds since the epoch.
            entry.put("time", System.currentTimeMillis());
            if (objectId != null) {
                entry.put("id", objectId);
            }
            entries.put(entry);
            preferences.setUsageTracing(entries.toString());
        } catch (JSONException e) {
            AppLog.error(getClass(), "usage tracing: " + e.getMessage());
        }
    }
}
