/*
 * A GPX waypoint that also stores an integer heading.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class GPXImage extends GPXWaypoint {

	private int heading;

	public int getHeading() {
		return heading;
	}

	public void setHeading(int heading) {
		this.heading = heading;
	}

}
