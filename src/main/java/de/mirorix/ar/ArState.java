/*
 * Static hub between the sensor and location code, the loader and the drawing code, with a
 * different guard for each kind of state. The rotation is copied in and read out under the
 * matrix's own lock. Points live in a copy-on-write list that can be iterated while it changes.
 * Location and azimuth are plain fields. setPois and setCurrentLocation both place points against
 * the latest location, so points added before the first fix are placed once setCurrentLocation
 * runs. getAzimuth returns what the last update stored, which is 0 before the first update.
 */
package de.mirorix.ar;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State shared by the AR screen: the device rotation from the sensors, the user's location, the
 * shown POIs and the azimuth of the current frame. All of it is static.
 */
public class ArState {

	/** Written by the loader thread, iterated by the UI thread while drawing and on touch. */
	private static final List<ArPoi> pois = new CopyOnWriteArrayList<>();
	private static final RotationMatrix rotation = new RotationMatrix();
	/**
	 * Scratch space, used only inside the lock on rotation in setRotationMatrix.
	 */
	private static final float[] rotationValues = new float[9];

	private static Location currentLocation = null;
	private static float azimuth = 0;

	public static Iterable<ArPoi> getPois() {
		return pois;
	}

	/** Adds the POIs and places them relative to the current location. */
	public static void setPois(List<ArPoi> newPois) {
		// Read once into a local variable so that a clear on another thread cannot null it during
		// the loop.
		Location location = currentLocation;
		if (location != null) {
			for (ArPoi poi : newPois)
				poi.updatePosition(location);
		}
		// addAll copies the backing array once for the whole batch rather than once per point.
		pois.addAll(newPois);
	}

	public static void removePois(List<ArPoi> oldPois) {
		// Matching uses equals, which ArPoi does not override, so only the very same instances are
		// removed.
		pois.removeAll(oldPois);
	}

	/** Drops the POIs and the location. */
	public static void clear() {
		pois.clear();
		// Rotation and azimuth are kept; only the points and the location are reset.
		currentLocation = null;
	}

	/** Copies the matrix, which the sensor code goes on changing. */
	public static void setRotationMatrix(RotationMatrix matrix) {
		synchronized (rotation) {
			matrix.getValues(rotationValues);
			rotation.set(rotationValues[0], rotationValues[1], rotationValues[2], rotationValues[3], rotationValues[4],
					rotationValues[5], rotationValues[6], rotationValues[7], rotationValues[8]);
		}
	}

	/** Copies the nine values of the rotation from world (x east, y up, z south) to camera coordinates. */
	public static void getRotationValues(float[] target) {
		// RotationMatrix.getValues locks the matrix, which is the lock setRotationMatrix holds
		// while writing, so a half-written matrix is never read.
		rotation.getValues(target);
	}

	/** Stores the location and moves every POI relative to it. */
	public static void setCurrentLocation(Location location) {
		currentLocation = location;
		for (ArPoi poi : pois)
			poi.updatePosition(location);
	}

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	/** Takes the azimuth of this frame from the source, so everything drawn in it shows the same heading. */
	public static void update(ArLocationSource source) {
		azimuth = source.getAzimuth();
	}

	/** The heading in degrees, 0 to 360, as of the last update. */
	public static float getAzimuth() {
		return azimuth;
	}

	/** The range of the compass ring in kilometres: the distance up to which POIs are loaded. */
	public static float getMapScale() {
		// Example: 20000 m gives 20.
		return ArCompassSource.getMaxDistance() / 1000f;
	}
}
