/*
 * Computes distances, projections, polyline lengths and turn angles for routes given as ordered
 * lists of Location points. Metric distances and bearings come from Location.distanceTo and
 * bearingTo. projectOntoSegment instead treats latitude and longitude as flat coordinates, and
 * nearestPoint and the segment and route distances are built on that projection. The length
 * helpers all delegate to lengthBetween. Turn angles are bearing differences that normalizeAngle
 * folds back into [-180, 180].
 */
package de.mirorix.routeguidance;

import android.location.Location;

import java.util.List;

public class RouteGeometry {

    /**
     * A null on either side yields Float.MAX_VALUE, so a missing point loses every
     * nearest-distance comparison instead of throwing.
     */
    public static float distanceBetween(Location one, Location two) {
        if (one != null && two != null) {
            return one.distanceTo(two);
        } else {
            return Float.MAX_VALUE;
        }
    }

    public static Location projectOntoSegment(Location point, Location start, Location end) {
        double x = point.getLatitude() * 1000000;
        double y = point.getLongitude() * 1000000;
        double x1 = start.getLatitude() * 1000000;
        double y1 = start.getLongitude() * 1000000;
        double x2 = end.getLatitude() * 1000000;
        double y2 = end.getLongitude() * 1000000;

        double length = (Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        // Segments with identical endpoints or shorter than 1 meter collapse to the start point,
        // which also keeps the division below away from zero.
        if (length == 0 || distanceBetween(start, end) < 1.0f) {
            return start;
        }

        // u is where the perpendicular foot lies along the segment, 0 at start and 1 at end, and
        // values outside that range clamp to the nearer endpoint; the scaling cancels in the
        // ratio. Example in scaled units: start (0,0), end (0,2) and point (1,1) give u = 2 / 4 =
        // 0.5, the midpoint.
        double u = ((x - x1) * (x2 - x1) + (y - y1) * (y2 - y1)) / length;
        if (u < 0) {
            return start;
        } else if (u > 1) {
            return end;
        } else {
            // Only this interior case creates a new Location; the clamped cases return the
            // caller's own start or end object.
            Location pp = new Location("PLUMB");
            pp.setLatitude(start.getLatitude() + (end.getLatitude() - start.getLatitude()) * u);
            pp.setLongitude(start.getLongitude() + (end.getLongitude() - start.getLongitude()) * u);
            pp.setAltitude(start.getAltitude() + (end.getAltitude() - start.getAltitude()) * u);
            return pp;
        }
    }

    public static Location nearestPoint(Location point, List<Location> geometry) {
        Location nearest = null;
        // An empty list yields null and a one-point list yields that point; otherwise the strict
        // comparison keeps the earliest of equally near segments.
        if (geometry.size() > 1) {
            float distance = Float.MAX_VALUE;

            for (int i = 0; i < geometry.size() - 1; ++i) {
                Location candidate = projectOntoSegment(point,
                                                        geometry.get(i),
                                                        geometry.get(i + 1));

                float candidateDistance = distanceBetween(point, candidate);
                if (candidateDistance < distance) {
                    distance = candidateDistance;
                    nearest = candidate;
                }
            }
        } else if (geometry.size() == 1) {
            nearest = geometry.get(0);
        }

        return nearest;
    }

    public static float distanceToSegment(Location point, Location start, Location end) {
        Location closestPoint = projectOntoSegment(point, start, end);
        return distanceBetween(point, closestPoint);
    }

    public static float distanceToRoute(Location point, List<Location> geometry) {
        // Fewer than two points leave the result at Float.MAX_VALUE.
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < geometry.size() - 1; ++i) {
            distance = Math.min(distance,
                                distanceToSegment(point, geometry.get(i), geometry.get(i + 1)));
        }
        return distance;
    }

    /**
     * Positive results are clockwise (right) turns: an incoming bearing of 0 and an outgoing
     * bearing of 90 give +90.
     */
    public static float turnAngleAt(Location start, Location middle, Location end) {
        float angle = bearingBetween(middle, end) - bearingBetween(start, middle);
        return normalizeAngle(angle);
    }

    /**
     * Fewer than three points in total leave no turn to measure.
     */
    public static float totalTurnAngle(List<Location> firstGeometry, List<Location> secondGeometry) {
        if (firstGeometry == null || firstGeometry.size() < 1
                || secondGeometry == null || secondGeometry.size() < 1
                || firstGeometry.size() + secondGeometry.size() < 3) {
            return 0;
        }

        // Ignore nearby points before/after the crossing: find the first and
        // last points which are at least 10 meters away from it.
        Location crossing = secondGeometry.get(0);
        // Walks back from the second-to-last point of the first geometry while it lies within 10 m
        // of the crossing, stopping at index 0; j walks forward from index 1 in the same way,
        // stopping at the last point.
        int i = Math.max(firstGeometry.size() - 2, 0);
        Location p0 = firstGeometry.get(i);
        while (distanceBetween(p0, crossing) < 10.0f && i > 0) {
            --i;
            p0 = firstGeometry.get(i);
        }
        int j = Math.min(secondGeometry.size() - 1, 1);
        Location p2 = secondGeometry.get(j);
        while (distanceBetween(crossing, p2) < 10.0f && j < secondGeometry.size() - 1) {
            ++j;
            p2 = secondGeometry.get(j);
        }

        // Calculate the total (clockwise) turn angle by adding up the angles
        // between successive points starting from the first and last points,
        // up to the crossing point.
        float totalAngle = 0.0f;
        while (i < firstGeometry.size() - 2) {
            totalAngle += turnAngleAt(firstGeometry.get(i),
                                      firstGeometry.get(i + 1),
                                      firstGeometry.get(i + 2));
            ++i;
        }
        // The turn at the crossing always uses the first geometry's second-to-last point as its
        // incoming end. Example: first [A,B] and second [B,C], with A to B due north and B to C
        // due east, give i = 0 and j = 1, no loop iterations and a total of +90.
        if (secondGeometry.size() > 1) {
            totalAngle += turnAngleAt(firstGeometry.get(Math.max(firstGeometry.size() - 2, 0)),
                                      secondGeometry.get(0),
                                      secondGeometry.get(1));
        }
        // Adds the turns at second-geometry points 1 through j - 1.
        int k = 0;
        while (k < j - 1) {
            totalAngle += turnAngleAt(secondGeometry.get(k),
                                      secondGeometry.get(k + 1),
                                      secondGeometry.get(k + 2));
            ++k;
        }

        // Normalize the total angle to [-180, 180], e.g. -90 means that the
        // next segment bears 90 degrees to the LEFT and +90 to the RIGHT.
        return normalizeAngle(totalAngle);
    }

    /**
     * Empty and one-point lists count as degenerate.
     */
    public static boolean isDegenerate(List<Location> geometry) {
        for (int i = 0; i < geometry.size() - 1; ++i) {
            if (distanceBetween(geometry.get(i), geometry.get(i + 1)) > 0) {
                return false;
            }
        }

        return true;
    }

    public static float totalLength(List<Location> geometry) {
        return lengthBetween(0, geometry.size() - 1, geometry);
    }

    /**
     * Edges are counted by their start index: on five points, lengthFrom(2) sums edges 2-3 and
     * 3-4, and lengthTo(2) sums 0-1 and 1-2.
     */
    public static float lengthFrom(int from, List<Location> geometry) {
        return lengthBetween(from, geometry.size() - 1, geometry);
    }

    public static float lengthTo(int to, List<Location> geometry) {
        return lengthBetween(0, to, geometry);
    }

    private static float lengthBetween(int from, int to, List<Location> geometry) {
        float length = 0;
        if (geometry != null && geometry.size() > 1) {
            // Bounds are clamped to the list, and a null or one-point list yields 0.
            int i = Math.max(0, from);
            while (i < Math.min(to, geometry.size() - 1)) {
                length += distanceBetween(geometry.get(i), geometry.get(i + 1));
                ++i;
            }
        }

        return length;
    }

    private static float bearingBetween(Location one, Location two) {
        return one.bearingTo(two);
    }

    /**
     * Wraps by 360 only once: a bearing difference of -340 becomes +20.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }
        return angle;
    }
}
