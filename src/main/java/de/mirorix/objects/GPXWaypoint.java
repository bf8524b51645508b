/*
 * Mutable GPX waypoint that is filled through setters after the no-argument constructor.
 * getGeometry turns its position into the app's longitude-first text form.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A waypoint of a GPX track: a named position with altitude (whole metres) and time.
 */
@OAModel
public class GPXWaypoint {

	private String id;

	private String title;

	private double latitude;

	private double longitude;

	/**
	 * Whole metres only, so a caller must round or cut a fractional altitude before it calls
	 * setAltitude.
	 */
	private int altitude;

	private long time;

	public GPXWaypoint() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * The position in the geometry format of the app, "longitude,latitude".
	 */
	public String getGeometry() {
		// Longitude comes first, so longitude 11.5 and latitude 46.4 give "11.5,46.4". The doubles
		// are joined with Java's default formatting, so a value below 0.001, such as 0.0001,
		// appears as "1.0E-4".
		return longitude + "," + latitude;
	}
}
