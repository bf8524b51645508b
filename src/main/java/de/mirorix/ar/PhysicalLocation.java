package de.mirorix.ar;

import android.location.Location;

/**
 * represents a 3-dimensional location in real-world coordinates (WGS84)
 */
public class PhysicalLocation {

	/**
	 * These scratch values are shared by all callers, which is why computeOffset is static
	 * synchronized.
	 */
	private static float[] tmpDistanceX = new float[1];
	private static double tmpAltitude = 0;
	private static float[] tmpDistanceY = new float[1];		
	private double latitude = 0, longitude = 0, altitude = 0;
	
	/**
	 * sets the coordinates to be used by this instance
	 * @param latitude the latitude of the PhysicalLocation
	 * @param longitude the longitude of the PhysicalLocation
	 * @param altitude the altitude of the PhysicalLocation
	 */
	public void setCoordinates(double latitude, double longitude, double altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}
	
	
	/**
	 * @return the latitude of this PhysicalLocation
	 */
	public double getLatitude() {
		return this.latitude;
	}
	
	
	/**
	 * @return the longitude of this PhysicalLocation
	 */
	public double getLongitude() {
		return this.longitude;
	}
	
	/**
	 * sets the altitude of this PhysicalLocation
	 * 
	 * @param altitude the altitude of this PhysicalLocation
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	
	
	/**
	 * @return the altitude of this PhysicalLocation
	 */
	public double getAltitude() {
		return this.altitude;
	}

	
	/*=============================================================================================
	 * GLOBAL HELPER METHODS
	 *===========================================================================================*/
	
	/** 
	 * computes the (x,y,z) offset between a local location and a remote location in meters 
	 * @param local the local location of the user
	 * @param remote the remote location
	 * @param offset the result offset
	 */
	public static synchronized void computeOffset(Location local, PhysicalLocation remote, Vector3f offset) {
		if (local == null || remote == null || offset == null)
			throw new NullPointerException("Location, PhysicalLocation, and Vector cannot be NULL.");
		
		// Only the latitude changes, keeping the local longitude, so this is the pure north–south
		// distance.
		Location.distanceBetween(local.getLatitude(), local.getLongitude(), remote.getLatitude(), local.getLongitude(), tmpDistanceY);
		// Only the longitude changes, at the local latitude, so this is the pure east–west
		// distance.
		Location.distanceBetween(local.getLatitude(), local.getLongitude(), local.getLatitude(), remote.getLongitude(), tmpDistanceX);
		// Positive when the remote point is higher than the user.
		tmpAltitude = remote.getAltitude() - local.getAltitude();
		
		// distanceBetween always gives a non-negative distance, so the sign is set here. North
		// becomes negative z and west becomes negative x.
		if (local.getLatitude() < remote.getLatitude()) tmpDistanceY[0] *= -1; 
        if (local.getLongitude() > remote.getLongitude()) tmpDistanceX[0] *= -1;
        
		// The axis order is x = east, y = up, z = south. RadiusOverlay reads index 2 as the
		// north–south offset.
		offset.setXyz(tmpDistanceX[0], (float) tmpAltitude, tmpDistanceY[0]);
	}
	
	
	@Override
	public String toString() {
		return "(lat=" + latitude + ", lng=" + longitude + ", alt=" + altitude + ")"; 
	}
	
	
}
