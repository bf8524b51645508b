/*
 * Caches one list of points per load. getItems builds it from the subclass's createPois, places
 * each point against currentLocation, sorts by distance and cuts the list to getLimit. clear drops
 * the list, so the next getItems builds it again. update decides when a reload is due. Every
 * public method locks the source, so a reader on another thread never gets a half-built list.
 */
package de.mirorix.ar;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Source of the AR points around a location. The points are created on first request, then kept
 * until clear(); update() tells when the user has moved far enough for a new set.
 */
public abstract class ArDataSource {

	/** the location the points are loaded for */
	protected Location currentLocation = null;
	private List<ArPoi> items = null;

	/** Creates the points around currentLocation. */
	protected abstract List<ArPoi> createPois();

	/** The most points shown at once. */
	protected abstract int getLimit();

	/**
	 * Takes a new location. Returns true, and loads for it from then on, on the first location and
	 * once the user is more than a tenth of the range away from where the points were loaded.
	 */
	public synchronized boolean update(Location location) {
		// Example: with the 20 km range the threshold is 2000 m, so a move of 1500 m keeps the old
		// points and a move of 2500 m asks for new ones. currentLocation only moves on a true
		// result, so small steps add up against the spot where the points were loaded.
		if (currentLocation == null || currentLocation.distanceTo(location) > ArCompassSource.getMaxDistance() / 10) {
			currentLocation = location;
			return true;
		}
		return false;
	}

	public synchronized int getCount() {
		return items == null ? 0 : items.size();
	}

	/** The points, nearest first, at most getLimit() of them; created if there are none. */
	public synchronized List<ArPoi> getItems() {
		if (items == null) {
			List<ArPoi> pois = createPois();
			for (ArPoi poi : pois)
				poi.updatePosition(currentLocation);
			Collections.sort(pois, new Comparator<ArPoi>() {
				@Override
				public int compare(ArPoi lhs, ArPoi rhs) {
					return Double.compare(lhs.getDistance(), rhs.getDistance());
				}
			});
			// Copied into a new list instead of keeping the subList view; when there are fewer
			// points than the limit, all of them are kept.
			items = new ArrayList<>(pois.subList(0, Math.min(pois.size(), getLimit())));
		}
		return items;
	}

	public synchronized void clear() {
		items = null;
	}
}
