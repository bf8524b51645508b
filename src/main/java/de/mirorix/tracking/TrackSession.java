/*
 * Declares the operations of a tracking session: controlling and resetting recording, clearing and
 * saving the track, editing its waypoints and reading the resulting GPXTrack.
 */
package de.mirorix.tracking;

import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;

import java.util.Collection;

public interface TrackSession {
	
	public boolean isRecording();

	public TrackRecorder.RecorderState getRecorderState();

	public void startRecording();
	
	public void stopRecording();
	
	public void pauseRecording();
	
	public void resetRecording();

	public void clearTrack();
	
	public void saveTrack();
	
	public void addWaypoints(Collection<GPXWaypoint> points);
	
	public void removeWaypoints(Collection<GPXWaypoint> points);
	
	public GPXTrack getTrack();

}
