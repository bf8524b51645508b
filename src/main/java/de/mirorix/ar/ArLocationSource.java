/*
 * Singleton that reads the shared rotation from ArState on every call and derives a heading, a
 * pitch and per-point camera coordinates from it. Heading and pitch both come from the viewing
 * direction, the camera's -z axis expressed in world coordinates. toCamera multiplies a world
 * offset by the rotation, then swaps or flips axes according to the device's orientation type. One
 * scratch matrix is shared, so the methods that fill it are synchronized on the instance.
 */
package de.mirorix.ar;

import android.content.res.Configuration;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.OrientationUtils;

/**
 * Where the camera looks: heading and pitch worked out from the rotation in ArState.
 *
 * The rotation turns world coordinates into camera coordinates, in which the back camera looks
 * along -z on every device. CompassSensorActivity remaps the axes by the device's natural
 * orientation, so the screen's right and down (in its natural rotation) are camera y and x on a
 * portrait device, and camera x and -y on a landscape one.
 */
public class ArLocationSource {

	private static final ArLocationSource instance = new ArLocationSource();

	/**
	 * Scratch copy of the rotation, overwritten on each call and guarded by the instance lock.
	 */
	private final float[] matrix = new float[9];

	public static ArLocationSource getInstance() {
		return instance;
	}

	private boolean isLandscape() {
		return OrientationUtils.getOrientationType(MyApplication.getAppContext()) == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The viewing direction in world coordinates (x east, y up, z south). The rotation turns world
	 * into camera coordinates, so its inverse (the transpose) turns camera -z back: the last row,
	 * negated.
	 */
	private synchronized void lookDirection(float[] out) {
		ArState.getRotationValues(matrix);
		out[0] = -matrix[6];
		out[1] = -matrix[7];
		out[2] = -matrix[8];
	}

	/** Heading in degrees clockwise from north, 0 to 360. */
	public float getAzimuth() {
		float[] look = new float[3];
		lookDirection(look);
		// atan2(east, north), where north is -z. Looking north gives atan2(0, 1) = 0, and looking
		// east gives atan2(1, 0) = 90 degrees.
		float azimuth = (float) Math.toDegrees(Math.atan2(look[0], -look[2]));
		// atan2 yields -180 to 180; adding 360 maps west, which is -90, to 270.
		return azimuth < 0 ? azimuth + 360 : azimuth;
	}

	/** Degrees above the horizon; -90 is straight down. */
	public float getPitch() {
		float[] look = new float[3];
		lookDirection(look);
		// Length of the level part of the direction. A level view gives pitch 0, and straight up
		// gives 90.
		double horizontal = Math.sqrt(look[0] * look[0] + look[2] * look[2]);
		return (float) Math.toDegrees(Math.atan2(look[1], horizontal));
	}

	/**
	 * Turns an offset from the user (metres, x east, y up, z south) into camera terms:
	 * out[0] to the right of the view, out[1] downwards, out[2] ahead (the depth).
	 */
	public synchronized void toCamera(Vector3f offset, float[] out) {
		float[] p = new float[3];
		offset.copyTo(p);
		ArState.getRotationValues(matrix);
		// cx, cy and cz are the offset in camera axes, each the dot product of one matrix row with
		// the offset.
		float cx = matrix[0] * p[0] + matrix[1] * p[1] + matrix[2] * p[2];
		float cy = matrix[3] * p[0] + matrix[4] * p[1] + matrix[5] * p[2];
		float cz = matrix[6] * p[0] + matrix[7] * p[1] + matrix[8] * p[2];
		// Only the landscape case needs a sign change, because there camera y points up the screen
		// while the output's second value points down.
		if (isLandscape()) {
			out[0] = cx;
			out[1] = -cy;
		} else {
			out[0] = cy;
			out[1] = cx;
		}
		// The camera looks along -z, so a point ahead has a negative cz and gets a positive depth;
		// ArPoi.draw skips a depth of zero or less.
		out[2] = -cz;
	}
}
