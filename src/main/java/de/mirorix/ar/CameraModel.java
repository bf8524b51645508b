package de.mirorix.ar;

/**
 * The camera the AR view looks through.
 */
public class CameraModel {

	/** Horizontal view angle of the camera, in radians. */
	public static float viewAngle = (float) (Math.PI / 2);
}
