/*
 * Builds the segmented route model used for guidance from a RouteInput. The geometry string is
 * parsed into points. Crossings are taken from the input or, when it has none, detected from sharp
 * turns. Each crossing is attached to its nearest route edge, sorted along the route, thinned out
 * and then used as a cut point. The resulting RouteSegments are linked to the segment before them
 * and answer nearest-segment queries. The total length comes from the input's overall distance,
 * not from the built segments.
 */
package de.mirorix.routeguidance;

import android.location.Location;
import android.support.annotation.NonNull;

import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteBuilder {

	/**
	 * Ordered from route start to end and never empty, since buildSegments always adds at least
	 * one segment.
	 */
	private List<RouteSegment> segments;

	private double totalLength;

	public RouteBuilder(RouteInput input) {
		final List<Location> crossPoints = parseCoordinates(input.getGeometry());
		final List<CrossingLocation> indexedCrossings = buildCrossings(input.getCrossings(), crossPoints);

		indexCrossings(crossPoints, indexedCrossings);
		final List<CrossingLocation> usableCrossings = filterCrossings(indexedCrossings);
		segments = buildSegments(crossPoints, usableCrossings);

		totalLength = input.getOverallDistance();
	}

	public double getTotalLength() {
		return totalLength;
	}

	public List<Location> getPoints() {
		final List<Location> ret = new ArrayList<Location>();
		// The route start followed by the end of each segment, so the list holds every cut point
		// and the route end; it feeds the crossing markers.
		ret.add(segments.get(0).getFirstPoint());
		for (RouteSegment segment : segments) {
			ret.add(segment.getLastPoint());
		}
		return ret;
	}

	public RouteSegment findSegment(Location currentLocation) {
		float minDistance = Float.MAX_VALUE;
		RouteSegment ret = null;
		// Walks backwards, and an earlier segment replaces the choice when it is less than 25 m
		// farther than the closest seen so far. Example: last segment at 10 m, an earlier one at
		// 30 m wins because 30 - 10 = 20 < 25, while minDistance stays 10.
		for (int i = segments.size() - 1; i >= 0; --i) {
			final RouteSegment segment = segments.get(i);

			float distance = segment.distanceTo(currentLocation);
			// select segment if it is either closest to location or new segment is less than 25m further than old best
			if (distance <= minDistance || distance - minDistance < 25.0f) {
				minDistance = Math.min(minDistance, distance);
				ret = segment;
			}
		}
		return ret;
	}

	private static List<Location> parseCoordinates(String geometry) {
		final List<Location> coordinates = new ArrayList<Location>();
		// Pairs are longitude,latitude, so index 1 is latitude and index 0 longitude; a malformed
		// pair throws.
		final String[] parts = geometry.split(" ");
		for (String part : parts) {
			final String[] latLng = part.split(",");
			final Location loc = new Location("GEOMETRY");
			loc.setLatitude(Double.valueOf(latLng[1]));
			loc.setLongitude(Double.valueOf(latLng[0]));
			coordinates.add(loc);
		}
		return coordinates;
	}

	private static List<CrossingLocation> buildCrossings(List<Crossing> pointCrossings, List<Location> crossPoints) {
		final List<CrossingLocation> indexedCrossings;
		if (pointCrossings == null) {
			// no crossings in ooi data... lets detect the turns by ourself!
			indexedCrossings = detectTurns(crossPoints);
		} else {
			indexedCrossings = new ArrayList<CrossingLocation>();
			for (Crossing crossing : pointCrossings) {
				indexedCrossings.add(new CrossingLocation(crossing.getLocation()));
			}
		}
		return indexedCrossings;
	}


	private static List<CrossingLocation> detectTurns(List<Location> points) {
		final List<CrossingLocation> ret = new ArrayList<CrossingLocation>();
		for (int i = 1; i < points.size() - 1; ++i) {
			float bearing = RouteGeometry.turnAngleAt(points.get(i - 1), points.get(i), points.get(i + 1));
			// Interior points turning by more than 30 in either direction become crossings; the
			// first and last points never do.
			if (bearing > 30 || bearing < -30)
				ret.add(new CrossingLocation(points.get(i)));
		}
		return ret;
	}


	private static void indexCrossings(List<Location> crossPoints, List<CrossingLocation> indexedCrossings) {
		// assign each crossing to its closest route segment
		for (int i = 0; i < crossPoints.size() - 1; ++i) {
			Location segStart = crossPoints.get(i);
			Location segEnd = crossPoints.get(i + 1);
			for (int j = 0; j < indexedCrossings.size(); ++j) {
				indexedCrossings.get(j).update(i, segStart, segEnd);
			}
		}
		// sort the index by points along the segments
		Collections.sort(indexedCrossings);
	}

	private static List<CrossingLocation> filterCrossings(List<CrossingLocation> indexedCrossings) {
		final List<CrossingLocation> ret = new ArrayList<CrossingLocation>();
		CrossingLocation current = indexedCrossings.size() > 0 ? indexedCrossings.get(0) : null;
		CrossingLocation prev = null;
		for (int i = 0; i < indexedCrossings.size(); ++i) {
			CrossingLocation next = i < indexedCrossings.size() - 1 ? indexedCrossings.get(i + 1) : null;
			if (current != null) {
				float distFromPrev = RouteGeometry.distanceBetween(prev, current);
				float distToNext = RouteGeometry.distanceBetween(current, next);
				float bearing = prev != null && next != null ? RouteGeometry.turnAngleAt(prev, current, next) : 90;
				// Drops a crossing on the same edge as the one before it, one no more than 5 m
				// from it, or one whose gaps on both sides are at most 20 m while the angle is at
				// most 1. A missing neighbour sets the angle to 90, so the angle test never drops
				// the first or last crossing.
				if (prev != null && current.getSegmentIndex() == prev.getSegmentIndex() || !(distFromPrev > 5.0f) || (!(distFromPrev > 20f) && !(distToNext > 20f) && !(Math.abs(bearing) > 1.0f)))
					AppLog.debug(RouteBuilder.class, "skipped crossing: " + current);
				else
					ret.add(current);
			}
			// prev advances to every candidate, skipped ones included, so each check compares with
			// the crossing just before it in route order.
			prev = current;
			current = next;
		}
		return ret;
	}

	private static List<RouteSegment> buildSegments(List<Location> points, List<CrossingLocation> crossings) {
		final List<RouteSegment> segments = new ArrayList<RouteSegment>();
		if (crossings.size() == 0) {
			final RouteSegment segment1 = new RouteSegment();
			for (int i = 0; i < points.size(); ++i) {
				segment1.addPoint(points.get(i));
			}
			segments.add(segment1);
		} else {
			final RouteSegment first = new RouteSegment();
			first.addPoint(points.get(0));
			// segmentIndex is the index of the end point of the crossing's edge, so points 1 up to
			// that edge's start come before the projected crossing.
			for (int j = 1; j < crossings.get(0).getSegmentIndex(); ++j)
				first.addPoint(points.get(j));
			first.addPoint(crossings.get(0).getProjected());
			// A first piece of only two points and at most 10 m is left out, which happens when
			// the route starts right at a crossing.
			if (first.getPoints().size() > 2 || first.getLength() > 10)
				segments.add(first);
			RouteSegment prev = first;
			for (int i = 0; i < crossings.size() - 1; ++i) {
				final RouteSegment segment = new RouteSegment();
				segment.addPoint(crossings.get(i).getProjected());
				// Each middle segment runs from one projected crossing, through the original
				// points between the two edges, to the next; example: indices 3 and 6 give
				// projected A, points 3, 4 and 5, then projected B.
				for (int j = crossings.get(i).getSegmentIndex(); j < crossings.get(i + 1).getSegmentIndex(); ++j)
					segment.addPoint(points.get(j));
				segment.addPoint(crossings.get(i + 1).getProjected());
				segment.linkTo(prev);
				segments.add(segment);
				prev = segment;
			}
			final RouteSegment last = new RouteSegment();
			last.addPoint(crossings.get(crossings.size() - 1).getProjected());
			// The last segment runs from the last projected crossing through every remaining point
			// to the route end.
			for (int j = crossings.get(crossings.size() - 1).getSegmentIndex(); j < points.size(); ++j)
				last.addPoint(points.get(j));
			last.linkTo(prev);
			segments.add(last);
		}
		return segments;
	}


	/**
	 * A crossing position that remembers the route edge it projects onto most closely; ordered by
	 * that edge, then by distance from it.
	 */
	private static class CrossingLocation extends Location implements Comparable {
		/**
		 * index of the segment in the routepoints array, to which this crossing is closest.
		 */
		private int segmentIndex;
		/**
		 * distance to the projected point on the segment to which this crossing is closest.
		 */
		private float distance;
		/**
		 * the projected point onto the segment to which this crossing is closest.
		 */
		private Location projected;

		public CrossingLocation(Location source) {
			super("INDEXED");
			super.set(source);
			segmentIndex = -1;
			distance = Float.MAX_VALUE;
		}

		public void update(int segmentIndex, Location start, Location end) {
			Location projected = RouteGeometry.projectOntoSegment(this, start, end);
			float distance = RouteGeometry.distanceBetween(this, projected);
			// With <=, a later edge at equal distance wins, such as the next edge sharing the same
			// vertex.
			if (distance <= this.distance) { // keep the projection onto the closest segment
				this.distance = distance;
				this.projected = projected;
				// Stores the index of the edge's end point, one past the edge start passed in.
				this.segmentIndex = segmentIndex + 1;
				float endDistance = RouteGeometry.distanceBetween(this, end);
				// Snaps to the edge end when that vertex is under 5 m away and farther than the
				// projection, and then reports distance 0; example: 2 m from the edge and 4 m from
				// its end snaps to the end.
				if (distance < endDistance && endDistance < 5) {
					this.projected = end;
					this.distance = 0;
				}
			}
		}

		public int getSegmentIndex() {
			return segmentIndex;
		}

		public Location getProjected() {
			return projected;
		}

		@Override
		public int compareTo(@NonNull Object o) {
			return compareByPosition((CrossingLocation) o);
		}

		public int compareByPosition(@NonNull CrossingLocation crossing2) {
			if (this.segmentIndex < crossing2.segmentIndex)
				return -1;
			if (this.segmentIndex == crossing2.segmentIndex)
				return Float.compare(distance, crossing2.distance);
			return 1;
		}

	}

}
