/*
 * Adapts TrackRecorder callbacks to SyncDispatcher.onTrackUpdate, always passing the recorder
 * given at construction rather than any event data. The flag is true only for state changes, so
 * added points and duration ticks go out unforced.
 */
package de.mirorix.wearable;

import android.location.Location;

import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackingListener;

import java.util.Vector;

/**
 * Forwards the recorder's events to the SyncDispatcher. State changes are sent at once; the
 * duration ticks leave the timing to the targets' own intervals.
 */
public class SyncTrackingListener implements TrackingListener {

	private SyncDispatcher dispatcher;
	private TrackRecorder recorder;

	public SyncTrackingListener(SyncDispatcher dispatcher, TrackRecorder recorder) {
		this.dispatcher = dispatcher;
		this.recorder = recorder;
	}

	@Override
	public void onPointAdded(Vector<Location> geometry, Location lastLocation) {
		dispatcher.onTrackUpdate(recorder, false);
	}

	/**
	 * Plain location updates send nothing; only added points, duration ticks and state changes
	 * reach the dispatcher.
	 */
	@Override
	public void onLocationUpdated(Location lastLocation) {
	}

	@Override
	public void onDurationChanged(int seconds) {
		dispatcher.onTrackUpdate(recorder, false);
	}

	@Override
	public void onStateChanged(TrackRecorder.RecorderState state) {
		dispatcher.onTrackUpdate(recorder, true);
	}
}
