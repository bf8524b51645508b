/*
 * A single constant that the data sources use to filter and reload points and that ArState uses
 * for the compass scale.
 */
package de.mirorix.ar;

/**
 * The range of the AR view: POIs farther away are neither loaded nor shown on the compass ring.
 */
public class ArCompassSource {

	/** in metres */
	private static final float MAX_DISTANCE = 20000f;

	public static float getMaxDistance() {
		return MAX_DISTANCE;
	}
}
