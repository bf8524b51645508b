/*
 * Records a GPS track from location callbacks and keeps its time and speed totals. startRecording
 * registers the recorder as a fine observer of the shared LocationTracker. While STARTED,
 * onFineLocation filters each fix by accuracy and distance, appends accepted ones to trackPoints
 * and pendingPoints, and adds up moving time. Elapsed time is the closed segments in
 * recordedSeconds plus the running segment since startTime, and a TimerThread built on each start
 * pushes it to listeners every second. Pause and stop close the running segment before changing
 * state, and restoreFromTrack reloads totals and geometry from a saved GPXTrack.
 */
package de.mirorix.tracking;

import android.location.Location;

import com.zendelix.units.UnitFactory;

import de.mirorix.helpers.Tile2;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.GPXTrack;
import de.mirorix.routeguidance.RouteGeometry;
import de.mirorix.helpers.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TrackRecorder implements LocationTracker.LocationObserver {
	
	
	public enum RecorderState {STARTED, PAUSED, STOPPED};
 
	
	// state, markers, timestamps
	private RecorderState state = RecorderState.STOPPED;
	/**
	 * Metres per second, as Location.getSpeed reports it; getMaxSpeedValue converts it to km/h.
	 */
	private float maxSpeed = 0;
	/**
	 * Wall-clock millis when the current STARTED segment began; only read while STARTED.
	 */
	private long startTime = 0;
	/**
	 * Seconds of all closed segments; getElapsedSeconds adds the running segment on demand.
	 */
	private int recordedSeconds = 0;
	/**
	 * Time of the last fix that passed the 100 m accuracy filter; 0 means none yet, so the next
	 * fix adds no movement time.
	 */
	private long lastUpdateTime = 0;
	private long movementMillis = 0;
	
	// geometry points and timestamps
	private Vector<Location> trackPoints;
	/**
	 * restoreFromTrack does not fill this list, so unlike trackPoints it never holds restored
	 * geometry.
	 */
	private Vector<Location> pendingPoints; // points added after recorder started/continued
	private TimerThread timerThread;
	
	private LocationTracker locationProvider;
	private ArrayList<TrackingListener> listeners;
	private Location lastLocation;
	
	
	public TrackRecorder() {
		this.trackPoints = new Vector<Location>();
		this.pendingPoints = new Vector<Location>();
		this.listeners = new ArrayList<TrackingListener>();
		
		this.locationProvider = LocationTracker.getInstance();
	}

	
	
	public RecorderState getState() {
		return state;
	} 
		
	
	/**
	 * Returns false when the fine observer cannot be registered: a paused recording stays paused,
	 * any other returns to STOPPED; listeners are notified only on success.
	 */
	public boolean startRecording() {
		// Taken before state is overwritten so that a failed registration can go back to PAUSED
		// instead of losing it.
		RecorderState refused = state == RecorderState.PAUSED ? RecorderState.PAUSED : RecorderState.STOPPED;
		state = RecorderState.STARTED;
	
		boolean waiting = locationProvider.addFineObserver(this);
		
		if (waiting) {
			startTime = System.currentTimeMillis();
			state = RecorderState.STARTED;
			
			notifyStateChanged();
			startTimer();
		} else {
			state = refused;
		}
		
		return waiting;
		
	}
		
	
	public void pauseRecording() {
		// remove fix listener and store last point
		locationProvider.removeFineObserver(this);
		// Only a running recording stores the last known fix as a closing point; addTrackPoint
		// skips null when no fix has arrived.
		if (state == RecorderState.STARTED)
			addTrackPoint(lastLocation);
			
		// Must run while state is still STARTED, because only then does it add the running
		// segment.
		accumulateElapsed();
		
		if (!state.equals(RecorderState.PAUSED)) {	
			state = RecorderState.PAUSED;
			notifyStateChanged();
		}
					
	}
	
	
	public void stopRecording() {
		// remove fix listener and store last point
		locationProvider.removeCoarseObserver(this);
		if (state == RecorderState.STARTED)
			addTrackPoint(lastLocation);
		
		accumulateElapsed();
		
		if (!state.equals(RecorderState.STOPPED)) {
			state = RecorderState.STOPPED;
			notifyStateChanged();
		}
				
	}
	
	
	/**
	 * Closes the running segment, e.g. recordedSeconds 120 with startTime 30 s ago gives 150; it
	 * also stops the ticker and clears lastUpdateTime.
	 */
	private void accumulateElapsed() {
		if (state == RecorderState.STARTED) {
			this.recordedSeconds += Tile2.secondsSince(startTime);
		}
		
		resetTimer();
	}
	
	private void startTimer() {
		resetTimer();
		
		// A Java Thread can be started only once, so each start builds a new TimerThread.
		timerThread = new TimerThread(listeners);
		timerThread.startTicking();	
	}
	
	private void resetTimer() {
		lastUpdateTime = 0;
		
		if(timerThread != null) {
			timerThread.stopTicking(); 
		}	
	}
	
	protected void clearListeners() {
		synchronized (listeners) {
			this.listeners.clear();
		}
	}
	
	protected void notifyStateChanged() {
		// Inform listener
		for (TrackingListener listener : this.listeners) {
			if (listener != null) {
				listener.onStateChanged(getState());
			}
		}
	}
	

	public int getElapsedSeconds() {
		if (state == RecorderState.STARTED) {
			return this.recordedSeconds + Tile2.secondsSince(startTime);
		} else {
			return this.recordedSeconds;
		}
	}
	
	
	public int getMovementSeconds() {
		return UnitFactory.timeUnits().millisToIntSeconds(movementMillis);
	}
	
	
	protected double getMinAltitude() {
		return SessionManager.minAltitude(trackPoints);
	}
	
	protected double getMaxAltitude() {
		return SessionManager.maxAltitude(trackPoints);
	}
	
	public int getStartAltitude() {
		return Tile2.roundToInt(SessionManager.calculateElevationGainLoss(pendingPoints)[0]);
	}
	
	protected double[] getTrackCoordinates() {
		return SessionManager.calculateElevationGainLoss(trackPoints);
	}
	
	
	public double getTotalDistance() {
		double distance = 0;
		// Sums straight-line distances in metres between consecutive points; fewer than two points
		// gives 0.
		for (int i = 0; i < trackPoints.size() - 1; i++) {
			distance += trackPoints.get(i).distanceTo(trackPoints.get(i + 1));
		}
		
		return distance;
	}
	
	
	protected double getAverageSpeed() {
		if (getElapsedSeconds() > 0) {
			// Metres per second times 3.6 gives km/h, e.g. 3000 m over 1200 s is 2.5 m/s, so 9
			// km/h.
			return getTotalDistance() / getElapsedSeconds() * 3.6;
		} else 
			return 0;
	}
	
	
	protected double getMovingAverageSpeed() {
		if (getMovementSeconds() > 0) {
			return getTotalDistance() / getMovementSeconds() * 3.6;
		} else 
			return 0;
	}
	
	
	protected float getMaxSpeedValue() {
		return maxSpeed * (float)3.6;
	}
	

	
	
	public void addListener(TrackingListener listener) {
		synchronized (listeners) {
			// Duplicates are ignored, so each listener gets each event once; the lock is the one
			// TimerThread takes for its snapshot.
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}
	
	protected void removeListener(TrackingListener listener) {
		synchronized (listeners) {
			this.listeners.remove(listener);
		}
	}



	public Location getLastPoint() {
		return trackPoints.size() > 0 ? trackPoints.lastElement() : null;
	}
	
	public Location getCurrentLocation() {
		return lastLocation;
	}
	

	
	
	protected void clearTrack() {
		this.trackPoints.clear();
		this.pendingPoints.clear();
	}
	
	
	protected void restoreFromTrack(GPXTrack track) {
		clearTrack();
		startTime = 0;
		lastUpdateTime = 0;
		recordedSeconds = track.getRecordingTime();
		movementMillis = UnitFactory.timeUnits().secondsToMillis((double) track.getMovementTime());
		// The saved maximum is in km/h; dividing by 3.6 restores the internal m/s value.
		maxSpeed = (float) track.getMaxSpeed() / (float) 3.6;
		
		// Add stored points to initial trackpoints
		if (track.hasGeometry()) {
			// Only trackPoints receives the stored geometry; pendingPoints stays empty.
			trackPoints.addAll(SessionManager.parseLocations(track.getGeometry()));
		}
	}
	
	
	
	
	@Override
	public void onFineLocation(Location location) {
		boolean hadLocation = (lastLocation != null);
		
		lastLocation = location;
		
		// The first fix only becomes lastLocation. Later fixes need 100 m accuracy or better and
		// are stored when far enough from the last point, e.g. accuracy 25 m at 20 m away is
		// dropped, accuracy 8 m at 3 m away is kept.
		if (hadLocation && state.equals(RecorderState.STARTED)) 	{		

			// only use locations with an accuracy of 100m or better
			if (location.hasAccuracy() && location.getAccuracy() <= 100) {

				// Get distance to last point
				float distance = RouteGeometry.distanceBetween(location, getLastPoint());
				
				// add point if it is outside the accuracy radius of the last point, 
				// but do not add "identical" points
				if (getLastPoint() == null || distance >= location.getAccuracy()
						|| (location.getAccuracy() <= 10 && distance > 1) ) {

					// Maximum speed is taken only from fixes that become track points.
					if (location.hasSpeed() && location.getSpeed() > maxSpeed) {
						this.maxSpeed = location.getSpeed(); 
					}

					addTrackPoint(location);
				} 

				// Movement time counts only fixes of 30 m accuracy or better that lie more than 1
				// m from the last stored point.
				if (trackPoints.size() > 0 && location.getAccuracy() <= 30 && distance > 1) {
					
					long millis = 0;
					// After a reset lastUpdateTime is 0, so millis stays 0 and the millis > 0
					// check skips this interval.
					if (lastUpdateTime > 0) {
						millis = System.currentTimeMillis() - lastUpdateTime;
					}
					
					// Turns metres per millisecond into metres per second, e.g. 5 m over 4000 ms
					// is 1.25 m/s, above 0.25, so 4000 ms are added.
					double speed = distance * UnitFactory.timeUnits().secondsToMillis(1.0) / millis;
					if (millis > 0 && speed > 0.25) {
						movementMillis += millis;
					}
				}
				
				// Updated for every fix that passes the 100 m filter, even when no point was
				// added.
				lastUpdateTime = System.currentTimeMillis();
			}				
		}
		
	}


	/**
	 * Sets lastLocation in any state, so pause and stop may store a location delivered here.
	 */
	@Override
	public void onLocation(Location location) {
		// update location interface
		lastLocation = location;
		for (TrackingListener listener : listeners) {
			if (listener != null) {
				listener.onLocationUpdated(location);
			}
		}
	}

	
	private void addTrackPoint(Location location) {
		if (location != null) {
			// add point
			trackPoints.add(location);
			pendingPoints.add(location);

			// inform listeners
			for (TrackingListener listener : listeners) {
				if (listener != null) {
					// Listeners get the live trackPoints Vector, not a copy.
					listener.onPointAdded(trackPoints, location); // inform listener
				}
			}
		}
		
	}
	
	
	/**
	 * While running, reports the outer recorder's getElapsedSeconds once per second to a snapshot
	 * of the shared listener list.
	 */
	private class TimerThread extends Thread {
		
		private boolean running;
		private List<TrackingListener> listeners;
		
		
		public TimerThread(List<TrackingListener> listeners) {
			running = false;
			this.listeners = listeners;
		}
		
		
		public synchronized void startTicking() {
	        running = true;
	        super.start();
	    }
		
		public synchronized void stopTicking(){
			// The flag is read only at the top of each one-second loop, so stopping takes effect
			// at the next check.
			running = false;
        }
		
		
		@Override
		public void run() {
			
			while(running) {
				try {
					TrackingListener[] snapshot;
					synchronized (listeners) {
						// Copied under the lock used by addListener, removeListener and
						// clearListeners, so their changes cannot disturb this iteration.
						snapshot = listeners.toArray(new TrackingListener[0]);
					}
					for (TrackingListener listener : snapshot) {
						if (listener != null) {
							listener.onDurationChanged(getElapsedSeconds());
						}
					}
					Thread.sleep(1000); // Sleep for one second
					
				} catch(Exception e) {
					// Any exception, including an interrupted sleep, ends the thread.
					break;
				}
			}
		}
	}
	
}
