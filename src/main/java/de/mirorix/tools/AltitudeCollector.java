/*
 * Adds up the metres climbed from successive fine GPS fixes while it runs, and stores the running
 * total in the collection preferences. Each fix is compared with the previous altitude: rises are
 * added and drops are ignored. Registered listeners then get the new total. Call start() and
 * stop() in pairs; the running flag makes repeated calls harmless.
 */
package de.mirorix.tools;

import android.location.Location;

import de.mirorix.application.CollectionPreferences;
import de.mirorix.application.Services;
import de.mirorix.location.LocationTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Sums the altitude climbed: every rise between two GPS fixes (geoid corrected by the
 * {@link LocationTracker}) is added to the collected altitude kept in the
 * {@link CollectionPreferences}.
 */
public class AltitudeCollector implements LocationTracker.LocationObserver {

	public interface AltitudeListener {
		void onAltitudeCollected(int collectedAltitude);
	}

	private final List<AltitudeListener> listeners = new ArrayList<>();
	/**
	 * The altitude of the previous fix with an altitude. Null means there is no baseline yet, so
	 * the next fix only sets one.
	 */
	private Double lastAltitude;
	private boolean running;

	public void addListener(AltitudeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		if (!running) {
			running = true;
			// Clears the baseline so a fix from before a stop is never compared with one after the
			// restart.
			lastAltitude = null;
			LocationTracker.getInstance().addFineObserver(this);
		}
	}

	public void stop() {
		if (running) {
			running = false;
			LocationTracker.getInstance().removeCoarseObserver(this);
		}
	}

	@Override
	public void onLocation(Location l) {
	}

	@Override
	public void onFineLocation(Location location) {
		// Fixes without an altitude are skipped and leave the baseline unchanged.
		if (!location.hasAltitude()) {
			return;
		}
		double altitude = location.getAltitude();
		// Only rises count. With a baseline of 100.0 and a new fix at 103.6, round(3.6) = 4 metres
		// are added to the stored total.
		if (lastAltitude != null && altitude > lastAltitude) {
			CollectionPreferences preferences = Services.getCollectionPreferences();
			int collected = preferences.getCollectedAltitude() + (int) Math.round(altitude - lastAltitude);
			preferences.setCollectedAltitude(collected);
			// Iterates over a copy, so a listener that adds another listener during the callback
			// does not disturb the loop.
			for (AltitudeListener listener : new ArrayList<>(listeners)) {
				listener.onAltitudeCollected(collected);
			}
		}
		// The baseline always moves to the newest fix, even after a drop. A fall from 110 to 100
		// followed by 100 to 105 adds only 5.
		lastAltitude = altitude;
	}
}
