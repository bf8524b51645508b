/*
 * A detailed tour object extended with a recorded GPS track: file name, images, waypoints,
 * recording and movement times, speeds, distance and a GPS timestamp. The timestamp is kept as a
 * float in the unit of UnitFactory's time units, and its accessors convert it to and from
 * milliseconds. getStartTimeMillis combines that timestamp with getTime(), which falls back to the
 * recording time.
 */
package de.mirorix.objects;

import com.zendelix.units.UnitFactory;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class GPXTrack extends DetailedTourOrPoi {

	private String gpxFilename;
	private ArrayList<GPXImage> gpxImages;
	private ArrayList<GPXWaypoint> gpxWaypoints;

	private int recordingTime;

	private int movementTime;

	private double maxSpeed;

	private double averageSpeed;
	private double totalAverageSpeed;
	private double averageMetersPerMinute;
	private double averageMinutesPerMeter;

	private double recordingDistance;
	
	private float gpsTimestamp;
	
	/**
	 * Transient, so it is not serialized and is lost when the object is stored and read back.
	 */
	private transient String mGeometryTemplate;

	/**
	 * helper field holding generated geometry JSON as a template
	 * 
	 * @return mGeometryTemplate
	 */
	public String getGeometryTemplate() {
		return mGeometryTemplate;
	}

	public void setGeometryTemplate(String geometryTemplate) {
		mGeometryTemplate = geometryTemplate;
	}

	public String getGpxFilename() {
		return gpxFilename;
	}

	public void setGpxFilename(String gpxFilename) {
		this.gpxFilename = gpxFilename;
	}

	public ArrayList<GPXImage> getGpxImages() {
		return gpxImages;
	}

	public void setGpxImages(ArrayList<GPXImage> gpxImages) {
		this.gpxImages = gpxImages;
	}

	public ArrayList<GPXWaypoint> getGpxWaypoints() {
		return gpxWaypoints;
	}

	public void setGpxWaypoints(ArrayList<GPXWaypoint> gpxWaypoints) {
		this.gpxWaypoints = gpxWaypoints;
	}

	/**
	 * Waypoints come first and images after them. The result is a new list each time, so changing
	 * it leaves the stored lists unchanged, and a null list adds nothing.
	 */
	public ArrayList<GPXWaypoint> getGpxItems() {
		ArrayList<GPXWaypoint> result = new ArrayList<GPXWaypoint>();
		if (gpxWaypoints != null) {
			result.addAll(gpxWaypoints);
		}
		if (gpxImages != null) {
			result.addAll(gpxImages);
		}

		return result;
	}
	
	/**
	 * When a positive GPS timestamp exists, the start is that timestamp minus getTime() minutes
	 * converted to milliseconds. Otherwise the current time is returned, so a zero timestamp means
	 * "now".
	 */
	public long getStartTimeMillis() {
		final long currentStartTime = getGpsTimestampInMillis();
		if (currentStartTime > 0) {
			return currentStartTime - UnitFactory.timeUnits().minutesToMillis((double) getTime());
		}
		else {
			return System.currentTimeMillis();
		}
	}

	// falls back to the recording time divided by 60 when no time is set
	@Override
	public int getTime() {
		// A stored time of 0 counts as unset, and the fallback is rounded to the nearest whole
		// number: a recordingTime of 90 gives 2, and 29 gives 0.
		return super.getTime() != 0 ? super.getTime() : Math.round(recordingTime / 60f);
	}

	public int getRecordingTime() {
		return recordingTime;
	}

	public void setRecordingTime(int recordingTime) {
		this.recordingTime = recordingTime;
	}

	public int getMovementTime() {
		return movementTime;
	}

	public void setMovementTime(int movementTime) {
		this.movementTime = movementTime;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public double getTotalAverageSpeed() {
		return totalAverageSpeed;
	}

	public void setTotalAverageSpeed(double totalAverageSpeed) {
		this.totalAverageSpeed = totalAverageSpeed;
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public double getAverageMetersPerMinute() {
		return averageMetersPerMinute;
	}

	public void setAverageMetersPerMinute(double averageMetersPerMinute) {
		this.averageMetersPerMinute = averageMetersPerMinute;
	}

	public double getAverageMinutesPerMeter() {
		return averageMinutesPerMeter;
	}

	public void setAverageMinutesPerMeter(double averageMinutesPerMeter) {
		this.averageMinutesPerMeter = averageMinutesPerMeter;
	}

	public double getRecordingDistance() {
		return recordingDistance;
	}

	public void setRecordingDistance(double recordingDistance) {
		this.recordingDistance = recordingDistance;
	}
	
	/**
	 * @return gpsTimestamp in milliseconds
	 */
	public long getGpsTimestampInMillis() {		
		return UnitFactory.timeUnits().timestampToMillis(gpsTimestamp);
	}
    
	/**
	 * @param timestampMillis gpsTimestamp in milliseconds
	 */
    public void setGpsTimestampInMillis(long timestampMillis) {        
        gpsTimestamp = UnitFactory.timeUnits().millisToTimestamp(timestampMillis);
    }

}
