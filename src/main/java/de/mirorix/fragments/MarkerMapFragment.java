/*
 * Adds to MapFragment only two wrappers, one asking whether markers were handed over and one
 * drawing them again; the MarkerMapListener interface is implemented by the host.
 */
package de.mirorix.fragments;

import com.zendelix.location.Waypoint;

import de.mirorix.objects.TourOrPoi;

/**
 * A map whose markers stand for the waypoints of a route. Its host must implement
 * MarkerMapListener.
 */
public class MarkerMapFragment extends MapFragment {

	/**
	 * What the host does with the points chosen on the map; tags "A" (start) and "B" (end) name the
	 * route's ends.
	 */
	public interface MarkerMapListener {

		void addWaypoint(Waypoint poi);

		void setWaypoint(Waypoint poi, String tag);

		void clearWaypoint(String tag);

		/** The map shows a route (true) or not (false). */
		void setMapMode(boolean isVisible);

		void showPoi(TourOrPoi poi);
	}

	/**
	 * True once a non-empty marker list was handed to showMarkers, drawn or not.
	 */
	public boolean hasMarkers() {
		return hasMarkerOptions();
	}

	/**
	 * Draws the markers shown last again, e.g. after a search covered them.
	 */
	public void refreshMarkers() {
		drawMarkers();
	}
}
