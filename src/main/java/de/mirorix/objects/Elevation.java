/*
 * Immutable elevation summary whose four values are copied from a TourOrPoi once, at construction.
 * Only primitives are stored and no reference to the source is kept, so later changes to the
 * source object do not show here.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Elevation summary of a tour: ascent and descent in metres, lowest and highest altitude.
 */
@OAModel
public class Elevation {

	private int ascent;

	private int descent;

	private double minAltitude;

	private double maxAltitude;

	/**
	 * Reads all four values at once, so a null argument throws NullPointerException.
	 */
	public Elevation(TourOrPoi tourOrPoi) {
		ascent = tourOrPoi.getAscent();
		descent = tourOrPoi.getDescent();
		minAltitude = tourOrPoi.getMinAltitude();
		maxAltitude = tourOrPoi.getMaxAltitude();
	}

	public int getAscent() {
		return ascent;
	}

	public int getDescent() {
		return descent;
	}

	public double getMinAltitude() {
		return minAltitude;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}
}
