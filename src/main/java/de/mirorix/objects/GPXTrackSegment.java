/*
 * Splits a recorded track's geometry into consecutive segments, cutting wherever a track point
 * lies exactly on one of the track's waypoints. createFromTrack drives one mutable segment through
 * the points: each point is appended, and a matching waypoint closes the segment through setEnd
 * and opens the next through setStart. The waypoint's position therefore ends one segment and
 * starts the next. A segment is kept only when RouteGeometry does not call its geometry
 * degenerate. Start and end addresses come from the bounding waypoints, or are built from the
 * first or last point when a segment has none.
 */
package de.mirorix.objects;

import android.location.Location;

import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.location.LocationUtils;
import de.mirorix.helpers.SessionManager;
import de.mirorix.routeguidance.RouteGeometry;

import java.util.ArrayList;

@OAModel
public class GPXTrackSegment {

    /**
     * Bounding waypoints. They are null for the first segment's start and the last segment's end
     * until the address getters fill them in.
     */
    private GPXWaypoint mStart;
    private GPXWaypoint mEnd;
    /**
     * Points in track order. setStart and setEnd also append the waypoint's own position, so the
     * segment ended at a cut holds the cut position twice: once from the track and once from the
     * waypoint.
     */
    private ArrayList<Location> mGeometry = new ArrayList<Location>();

    private long mStartMillis;
    private long mEndMillis;

    /**
     * Erzeugt aus einem {@link de.mirorix.objects.GPXTrack} anhand seiner
     * Wegpunkte ({@link de.mirorix.objects.GPXWaypoint}) Teilabschnitte.
     * 
     * Beginnt bei der ersten Geometrie des Tracks. Jeder Wegpunkt, der auf
     * der Geometrie liegt, beendet den aktuellen Teilabschnitt und ist
     * zugleich der Start des folgenden.
     */
    public static ArrayList<GPXTrackSegment> createFromTrack(GPXTrack track) {
        final ArrayList<GPXTrackSegment> segments = new ArrayList<GPXTrackSegment>();

        // Geometrie des Tracks in Locations konvertieren.
        final ArrayList<Location> geometry = SessionManager.parseLocations(track.getGeometry());

        // The first segment has no start waypoint, so its start time comes from the track itself.
        GPXTrackSegment trackSegment = new GPXTrackSegment();
        trackSegment.setStartTime(track.getStartTimeMillis());
        // Example: five points with a waypoint on p2 give segment A = p0, p1, p2, wp and segment B
        // = wp, p3, p4.
        for (int i = 0; i < geometry.size(); ++i) {
            trackSegment.addLocation(geometry.get(i));

            GPXWaypoint waypoint = getWaypointAt(track, geometry.get(i));
            if (waypoint != null) {
                // Wegpunkt als Ziel merken.
                trackSegment.setEnd(waypoint);
                // A degenerate segment is dropped, but the cut still happens, so the next segment
                // still starts at this waypoint.
                if (trackSegment.hasGeometry()) {
                    segments.add(trackSegment);
                }

                // Start an neuem Teilabschnitt
                trackSegment = new GPXTrackSegment();
                trackSegment.setStart(waypoint);
            }
        }
        // The trailing segment has no end waypoint, so its end time is the track's GPS timestamp
        // rather than a waypoint time.
        if (trackSegment.hasGeometry()) {
            trackSegment.setEndTime(track.getGpsTimestampInMillis());
            segments.add(trackSegment);
        }
        return segments;
    }

    /**
     * Instances come only from createFromTrack.
     */
    private GPXTrackSegment() {
    }

    /**
     * Lazily builds a start waypoint from the first point, titles it with the start string and
     * caches it in mStart. This needs a non-empty geometry, since get(0) throws on an empty list.
     * Each call returns a new GeocodedPoint.
     */
    public GeocodedPoint getStartAddress() {
        if (mStart == null) {
            mStart = createFromLocation(mGeometry.get(0));
            mStart.setTitle(MyApplication.getResourceString(R.string.Startpunkt));
        }
        return createFromWaypoint(mStart);
    }

    /**
     * Same as getStartAddress, but uses the last point and the destination string.
     */
    public GeocodedPoint getEndAddress() {
        if (mEnd == null) {
            mEnd = createFromLocation(mGeometry.get(mGeometry.size() - 1));
            mEnd.setTitle(MyApplication.getResourceString(R.string.Zielpunkt));
        }
        return createFromWaypoint(mEnd);
    }

    public long getStartTimeMillis() {
        return mStartMillis;
    }

    public long getEndTimeMillis() {
        return mEndMillis;
    }

    public String getGeometryString() {
        return SessionManager.formatCoordinates(mGeometry);
    }

    private void addLocation(Location l) {
        mGeometry.add(l);
    }

    /**
     * Appends the waypoint position before recording the waypoint, so that position becomes the
     * new segment's first point. The waypoint's time replaces any start time.
     */
    private void setStart(GPXWaypoint start) {
        mGeometry.add(LocationUtils.toLocation(start));
        mStart = start;
        setStartTime(mStart.getTime());
    }

    private void setEnd(GPXWaypoint end) {
        mGeometry.add(LocationUtils.toLocation(end));
        mEnd = end;
        setEndTime(mEnd.getTime());
    }

    private void setStartTime(long time) {
        mStartMillis = time;
    }

    private void setEndTime(long time) {
        mEndMillis = time;
    }

    private boolean hasGeometry() {
        return !RouteGeometry.isDegenerate(mGeometry);
    }

    /**
     * Returns the first waypoint, in getGpxItems order, whose longitude and latitude equal the
     * point's exactly under double ==. A point that differs by any rounding does not match.
     */
    private static GPXWaypoint getWaypointAt(GPXTrack track, Location location) {
        GPXWaypoint waypoint = null;
        for (GPXWaypoint wp : track.getGpxItems()) {
            double longitude = wp.getLongitude();
            double latitude = wp.getLatitude();
            double lon = location.getLongitude();
            double lat = location.getLatitude();
            if (lon == longitude && lat == latitude) {
                waypoint = wp;
                break;
            }
        }
        return waypoint;
    }

    /**
     * Copies only the coordinates and the altitude, rounded to the nearest whole number, e.g.
     * 1234.5 becomes 1235; the caller sets the title.
     */
    private static GPXWaypoint createFromLocation(Location loc) {
        final GPXWaypoint waypoint = new GPXWaypoint();
        waypoint.setLatitude(loc.getLatitude());
        waypoint.setLongitude(loc.getLongitude());
        waypoint.setAltitude((int) Math.round(loc.getAltitude()));
        return waypoint;
    }

    /**
     * Builds a manual geocoded point from the coordinates and names it with the waypoint title.
     */
    private static GeocodedPoint createFromWaypoint(GPXWaypoint waypoint) {
        final GeocodedPoint point;
        point = GeocodedPoint.createManual(waypoint.getLatitude(), waypoint.getLongitude());
        point.setName(waypoint.getTitle());
        return point;
    }

}
