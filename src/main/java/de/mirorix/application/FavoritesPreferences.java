/*
 * Keeps one-time conversion flags and a list of recently viewed object ids in the shared
 * "ApplicationPreferences" store. The list is one comma-joined string, oldest first and newest
 * last, so ids must not contain commas.
 */
package de.mirorix.application;

import android.content.Context;
import android.text.TextUtils;

import com.zendelix.framework.preferences.BasePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FavoritesPreferences extends BasePreferences {

	public FavoritesPreferences(Context context) {
		super(context, "ApplicationPreferences");
	}

    public boolean isFavoritesConverted() {
        return getBoolean("favorites_loaded_compatibility", false);
    }

    public void setFavoritesConverted(boolean loaded) {
        putBoolean("favorites_loaded_compatibility", loaded);
    }

    public boolean isPlannedToursConverted() {
        return getBoolean("favorites_converted_planned_tours", false);
    }

    public void setPlannedToursConverted(boolean converted) {
        putBoolean("favorites_converted_planned_tours", converted);
    }

    public boolean isTracksConverted() {
        return getBoolean("favorites_converted_recorded_tours", false);
    }

    public void setTracksConverted(boolean converted) {
        putBoolean("favorites_converted_recorded_tours", converted);
    }

	public boolean isCacheConverted() {
		return getBoolean("favorites_converted_offline_cache_files", false);
	}

	public void setCacheConverted(boolean converted) {
		putBoolean("favorites_converted_offline_cache_files", converted);
	}

    public boolean isTracksReImported() {
        return getBoolean("favorites_re_imported_recorded_tours", false);
    }

    public void setTracksReImported(boolean reimported) {
        putBoolean("favorites_re_imported_recorded_tours", reimported);
    }

	/**
	 * True once the key exists, which is after the first addRecentViewedObject call.
	 */
	public boolean isRecentEnabled() {
		return contains("recent_viewed_object_ids");
	}

	/**
	 * An empty or missing value gives an empty list. The result is always a new, mutable
	 * ArrayList.
	 */
	public List<String> getRecentIds() {
		String stored = getString("recent_viewed_object_ids", "");
		if (TextUtils.isEmpty(stored)) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Arrays.asList(stored.split(",")));
	}

	/**
	 * Moves objectId to the end and drops the oldest entries so that at most 30 ids remain. For
	 * example, with 30 stored ids and a new one, the first id is dropped to leave 29 and the new
	 * id is appended. The lock is held on this instance only.
	 */
	public synchronized void addRecentViewedObject(String objectId) {
		// 1. Fetch recently viewed object ids
		List<String> ids = getRecentIds();
		// 2. Remove given object id to put it at the end later on
		ids.remove(objectId);

		// 3. Remove only the older ids (smaller index) from the list
		List<String> limited = limitRecentViewed(ids);
		Iterator<String> idIterator = ids.iterator();
		while (idIterator.hasNext()) {
			String next = idIterator.next();
			if (limited.contains(next)) {
				idIterator.remove();
			}
		}

		// 4. Put given object to the end
		ids.add(objectId);

		// 5. Store everything again
		putString("recent_viewed_object_ids", TextUtils.join(",", ids));
	}

	/**
	 * Removes ids from the front, in place, until 29 remain, leaving room for the id appended
	 * afterwards. Returns the removed ids.
	 */
	private List<String> limitRecentViewed(List<String> ids) {
		final int ELEMENT_COUNT = 29;

		List<String> deleted = new ArrayList<>();
		while (ids.size() > ELEMENT_COUNT) {
			// Remove the oldest
			deleted.add(ids.remove(0));
		}
		return deleted;
	}
}
