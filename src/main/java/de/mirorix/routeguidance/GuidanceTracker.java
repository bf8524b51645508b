/*
 * Tracks the user's position against a route and derives what guidance needs: the matched segment,
 * the position snapped onto it, the remaining distance, off-route state, the next turn direction
 * and map overlays. setGuidanceInput must run before updatePosition does any work, because
 * routeGeometry is only built there. routeString is used only for the full route polyline.
 * updatePosition takes the latest location from a TrackRecorder, advances through neighbours while
 * the next one is closer, and falls back to a search of the whole route when no segment is matched
 * or the snapped point is more than 40 m away. forward is set to true in the constructor and is
 * read as the direction of travel in every neighbour lookup.
 */
package de.mirorix.routeguidance;

import android.location.Location;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.location.LocationTracker;
import de.mirorix.tracking.TrackRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuidanceTracker {

	/* route geometry as space separated coordinate pairs */
	private String routeString;

	private RouteBuilder routeGeometry;

	private RouteSegment currentSegment;
	private TrackRecorder trackingData;

	private Location currentLocation;
	/**
	 * currentLocation projected onto currentSegment, refreshed by updatePosition whenever a
	 * segment is matched.
	 */
	private Location snappedLocation;


	private boolean forward;

	public GuidanceTracker(String routeString) {
		this.routeString = routeString;
		forward = true;
		// Seeds the position from the LocationTracker so a marker can be drawn before the first
		// updatePosition.
		currentLocation = LocationTracker.getInstance().getLocation();
	}

	public void setGuidanceInput(RouteInput input) {
		routeGeometry = new RouteBuilder(input);
	}


	public PolylineOptions getRoutePolyline() {
		return RouteOverlays.createPolylineFromString(routeString);
	}


	public ArrayList<MarkerOptions> getRouteMarkers() {
		// Null until setGuidanceInput has built the route.
		return routeGeometry != null ? RouteOverlays.createCrossingMarkers(routeGeometry.getPoints()) : null;
	}


	public PolylineOptions getDeviationLine() {
		if (currentLocation != null && snappedLocation != null && isOffRoute())
			return RouteOverlays.createConnectorLine(currentLocation, snappedLocation);
		else
			return null;
	}


	public MarkerOptions getPositionMarker() {
		// Within 15 m of the route the marker sits on the snapped point, otherwise on the raw
		// location; with no position at all it falls back to the first route point.
		Location position = RouteGeometry.distanceBetween(currentLocation, snappedLocation) < 15 ? snappedLocation : currentLocation;
		return RouteOverlays.createPositionMarker(position != null ? position : routeGeometry.getPoints().get(0));
	}


	public PolylineOptions getCurrentSegmentLine() {
		return currentSegment != null ? RouteOverlays.createRoutePolyline(currentSegment.getPoints()) : null;
	}


	public boolean hasPosition() {
		return currentLocation != null;
	}

	public boolean updatePosition(TrackRecorder recorder) {
		if (routeGeometry == null)
			return false;

		// update the location coodinate
		if (recorder != null && recorder.getCurrentLocation() != null) {
			trackingData = recorder;
			currentLocation = trackingData.getCurrentLocation();
		}

		// we have no position yet? lets get out of here!
		if (currentLocation == null)
			return false;

		// we have already matched a segment? lets see if we should advance
		if (currentSegment != null) {
			// if the next segment is closer, we switch to the next segment
			while (shouldAdvanceSegment()) {
				// Several segments may be passed in one update, for example after a long gap
				// between fixes; the loop stops when the neighbour is absent or not closer.
				currentSegment = currentSegment.getNeighbor(forward);
			}
			if (currentSegment != null)
				snappedLocation = currentSegment.projectPoint(currentLocation);
		}

		// if we have no segment or we are 40m away we search a segment
		if (currentSegment == null || RouteGeometry.distanceBetween(currentLocation, snappedLocation) > 40f) {
			currentSegment = routeGeometry.findSegment(currentLocation);
			if (currentSegment != null)
				snappedLocation = currentSegment.projectPoint(currentLocation);
		}

		// the snapped location takes over the bearing of the current location
		if (snappedLocation != null)
			snappedLocation.setBearing(currentLocation.getBearing());

		// True once a position exists, even if no segment could be matched.
		return true;
	}

	public double getTrackingDistance() {
		return trackingData != null ? trackingData.getTotalDistance() : 0;
	}

	public int getTrackingState() {
		return trackingData != null ? trackingData.getMovementSeconds() : 0;
	}

	public double getRemainingDistance() {
		if (routeGeometry == null)
			return 0;
		// Before a position or segment is known, the whole route length counts as remaining.
		if (currentLocation == null || currentSegment == null)
			return routeGeometry.getTotalLength();
		// Distance to the end of the current segment plus the full length of every following
		// segment in the direction of travel.
		double dst = currentSegment.distanceAlongRoute(currentLocation, forward);
		RouteSegment neighbor = currentSegment.getNeighbor(forward);
		while (neighbor != null) {
			dst += neighbor.getLength();
			neighbor = neighbor.getNeighbor(forward);
		}
		return dst;
	}

	public boolean isOffRoute() {
		// More than 25 m from the snapped point counts as off route; this also decides whether
		// getDeviationLine draws anything.
		return RouteGeometry.distanceBetween(currentLocation, snappedLocation) > 25;
	}

	public float getDistanceToRoute() {
		return RouteGeometry.distanceBetween(currentLocation, snappedLocation);
	}

	public float getDistanceAlongSegment() {
		return currentSegment != null ? getDistanceToSegmentEnd() : Float.NaN;
	}

	public float getNextSegmentLength() {
		// Only reported when the next turn is close, so the display can hint at the turn after it.
		if (isNearNextTurn()) {
			RouteSegment neighbor = currentSegment != null ? currentSegment.getNeighbor(forward) : null;
			return neighbor != null ? neighbor.getLength() : Float.NaN;
		}
		return Float.NaN;
	}

	public TurnDirection getCurrentTarget() {
		return buildTarget(currentSegment);
	}

	public TurnDirection getNextTarget() {
		return isNearNextTurn() ? buildTarget(currentSegment != null ? currentSegment.getNeighbor(forward) : null) : null;
	}

	protected float getDistanceToSegmentEnd() {
		return currentSegment != null ? currentSegment.distanceAlongRoute(currentLocation, forward) : 0;
	}

	protected float getSpeed2() {
		return trackingData != null && trackingData.getLastPoint() != null && trackingData.getLastPoint().hasSpeed() ? trackingData.getLastPoint().getSpeed() : Float.NaN;
	}

	public RouteSegment getCurrentSegment() {
		return currentSegment;
	}

	private boolean shouldAdvanceSegment() {
		RouteSegment neighbour = currentSegment != null ? currentSegment.getNeighbor(forward) : null;
		// Compares distances to the whole segments, not only to their end points.
		return neighbour != null && neighbour.distanceTo(currentLocation) < currentSegment.distanceTo(currentLocation);
	}

	private boolean isNearNextTurn() {
		RouteSegment neighbor = currentSegment != null ? currentSegment.getNeighbor(forward) : null;
		if (neighbor == null)
			return false;

		float dst = getDistanceToSegmentEnd() + neighbor.getLength();
		// Near means the neighbour is shorter than 51 m and its end lies less than 101 m ahead;
		// example: 40 m to the segment end plus a 50 m neighbour gives 90, so true.
		return neighbor.getLength() < 51 && dst < 101;
	}

	private TurnDirection buildTarget(RouteSegment segment) {
		if (segment == null || segment.getPoints().size() < 1)
			return null;
		// The last segment in the direction of travel ends at the destination, so it yields TARGET
		// instead of a turn.
		if (segment.getNeighbor(forward) == null) {
			return TurnDirection.TARGET;
		} else {
			List<Location> inpoints = segment.getPoints();
			List<Location> outpoints = segment.getNeighbor(forward).getPoints();
			if (!forward) { // walking backwards: reverse the point order
				Collections.reverse(inpoints);
				Collections.reverse(outpoints);
			}
			// The turn is derived from the total angle between the incoming segment's points and
			// the outgoing segment's points.
			return TurnDirection.fromBearing(RouteGeometry.totalTurnAngle(inpoints, outpoints));
		}
	}

	public boolean isSpeedPlausible() {
		final float speed2 = getSpeed2();
		if (!Float.isNaN(speed2)) {
			// Time to the segment end in milliseconds; example: 30 m at 10 m/s gives 3000, within
			// the 5000 limit. A speed of 0 gives an infinite quotient that rounds to
			// Long.MAX_VALUE and returns false; with no speed at all, a distance of at most 20 m
			// decides instead.
			long estimated = Math.round(getDistanceToSegmentEnd() / speed2 * 1000.0);
			return estimated <= 5000;
		} else {
			return getDistanceToSegmentEnd() <= 20;
		}
	}

}
