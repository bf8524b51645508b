package de.mirorix.routeguidance;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * One polyline piece of the route, doubly linked to its neighbours.
 */
public class RouteSegment {

    private ArrayList<Location> points;

    private RouteSegment previous;

    private RouteSegment next;

    private float cachedLength;

    public RouteSegment() {
        points = new ArrayList<Location>();
    }

    /**
     * A point identical to the previous one is dropped, so lengths and projections never see
     * zero-length edges.
     */
    public void addPoint(Location point) {
        // We never permit a zero-length edge segment.
        if (points.size() == 0
                || RouteGeometry.distanceBetween(getLastPoint(), point) > 0) {
            points.add(point);
        }
    }

    /**
     * Links both ways: this segment's previous pointer and the neighbour's next pointer.
     */
    public void linkTo(RouteSegment neighbor) {
        previous = neighbor;
        if (neighbor != null) {
            neighbor.next = this;
        }
    }

    public Location getFirstPoint() {
        return points.get(0);
    }

    public Location getLastPoint() {
        return points.get(points.size() - 1);
    }

    public List<Location> getPoints() {
        return points;
    }

    public RouteSegment getNeighbor(boolean forward) {
        return forward ? next : previous;
    }

    public float getLength() {
        // Zero doubles as "not computed", so a segment of zero length is recomputed on every call.
        if (cachedLength == 0) {
            cachedLength = RouteGeometry.totalLength(points);
        }
        return cachedLength;
    }

    public Location projectPoint(Location position) {
        return RouteGeometry.nearestPoint(position, points);
    }

    public float distanceTo(Location position) {
        return RouteGeometry.distanceToRoute(position, points);
    }

    /**
     * Returns the distance to the segment's end when forward is true, or back to its start
     * otherwise, measured from the nearest edge.
     */
    public float distanceAlongRoute(Location position, boolean forward) {
        float distance = 0;
        boolean useProjectedPosition = false;

        if (points.size() > 1) {
            float distanceToCurrentLine = Float.MAX_VALUE;
            int nearestPointIndex = -1;
            // Finds the nearest line segment
            for (int i = 0; i < points.size() - 1; i++) {
                Location start = points.get(i);
                Location end = points.get(i + 1);
                float distanceToLine = RouteGeometry.distanceToSegment(position, start, end);

                // On ties the later edge wins, because of <=.
                if (distanceToLine <= distanceToCurrentLine) {
                    nearestPointIndex = i;
                    distanceToCurrentLine = distanceToLine;
                }

            }

            // Projects the position on the nearest line segment
            Location projectedPosition = RouteGeometry.projectOntoSegment(
                                                position,
                                                points.get(nearestPointIndex),
                                                points.get(nearestPointIndex + 1));

            // if the position to the line is small (under 15 meters) use the projected position!
            if (RouteGeometry.distanceBetween(position, projectedPosition) < 15.0f) {
                useProjectedPosition = true;
            }

            if (forward) {
                // Calculates the distance of the position to the end of the
                // line segment.
                Location nearestEnd = points.get(nearestPointIndex + 1);
                distance += RouteGeometry.distanceBetween(useProjectedPosition ? projectedPosition : position, nearestEnd);
                // Adds the distances of the successive line segments.
                distance += RouteGeometry.lengthFrom(nearestPointIndex + 1, points);
            } else {
                // Calculates the distance of the position to the start of the
                // line segment.
                Location nearestStart = points.get(nearestPointIndex);
                distance += RouteGeometry.distanceBetween(useProjectedPosition ? projectedPosition : position, nearestStart);
                // Adds the distances of the previous line segments.
                distance += RouteGeometry.lengthTo(nearestPointIndex, points);
            }
        } else if (points.size() == 1) {
            distance = RouteGeometry.distanceBetween(position, points.get(0));
        }

        return distance;
    }

}
