/*
 * Cycles the route display through all, past and remaining parts, then wraps back to ALL.
 */
package de.mirorix.routeguidance;

public enum RouteDisplayMode {
	ALL,
	PAST,
	REMAINING;

	public RouteDisplayMode next() {
		switch (this) {
			case ALL:
				return PAST;
			case PAST:
				return REMAINING;
			case REMAINING:
				return ALL;
			default:
				break;
		}
		return ALL;
	}

}
