/*
 * Receives TrackRecorder events: added points with the whole track, location updates, state
 * changes, and elapsed seconds from its timer thread.
 */
package de.mirorix.tracking;

import android.location.Location;

import java.util.Vector;

public interface TrackingListener {
	public void onPointAdded(Vector<Location> geometry, Location lastLocation);
	public void onLocationUpdated(Location lastLocation);
	public void onDurationChanged(int seconds);
	public void onStateChanged(TrackRecorder.RecorderState state);
}
