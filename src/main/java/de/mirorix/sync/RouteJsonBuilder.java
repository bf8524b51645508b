/*
 * Turns a recorded GPX track or a planned multi-leg route into the JSON string of a tour geometry.
 * Both builders emit a MultiLineString object with a time constraint, a default leg derived from
 * the activity settings, a node_info map keyed "0", "1", ... with a formatted address and x/y
 * position per node, one coordinate array per segment or leg, and derived summary values. Geometry
 * strings are parsed by splitting points on spaces and values on commas. Both return null when
 * there is nothing to build.
 */
package de.mirorix.sync;

import android.content.Context;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.units.UnitFactory;
import de.mirorix.activity.Activity2;
import de.mirorix.format.FormatterFactory;
import de.mirorix.model.TourState;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXTrackSegment;
import de.mirorix.routing.EncodedGeometry;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RouteData;
import de.mirorix.routing.RouteSummary;
import de.mirorix.routing.RouteSummary2;
import de.mirorix.routing.RoutingAttribute;
import de.mirorix.routing.RoutingSetting;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteJsonBuilder extends JsonHelper {

    /**
     * Returns null when the track has no geometry. The departure time is the track's start time,
     * and the track is cut into segments by GPXTrackSegment.createFromTrack, each adding one node
     * and one coordinate line.
     */
    public static String trackToJson(Context context, Activity2 activitiy, GPXTrack track) {
        if (!StringUtils.isNotBlank(track.getGeometry())) {
            return null;
        }
        JSONObject tourObj = newJsonObject();

        // time_constraint
        JSONObject time = newJsonObject();
        putJsonValue(time, "t", track.getStartTimeMillis());
        putJsonValue(time, "type", "departure");
        putJsonValue(tourObj, "time_constraint", time);

        // geom
        putJsonValue(tourObj, "type", "MultiLineString");
        putJsonValue(tourObj, "datatype_name", activitiy.getIconName());
        putJsonValue(tourObj, "original", toJsonObject(new EncodedGeometry(track)));
        putJsonValue(tourObj, "defaultleg", toJsonObject(RoutingSetting.fromGpx(activitiy, track)));

        // segments
        JSONObject nodeInfo = newJsonObject();
        JSONArray coordinates = newJsonArray();
        ArrayList<GPXTrackSegment> segments = GPXTrackSegment.createFromTrack(track);
        JSONObject segmentObject;
        // For n segments node_info gets n+1 entries: keys 0 to n-1 hold each segment's start
        // address and leg times, and key n, added on the last pass, holds the end address of the
        // last segment. With no segments both node_info and coordinates stay empty.
        for (int i = 0; i < segments.size(); i++) {
            GPXTrackSegment segment = segments.get(i);
            GeocodedPoint address = segment.getStartAddress();
            segmentObject = newJsonObject();

            String addressString = FormatterFactory.getInstance(context).getAddressFormatter()
                    .format(address);
            // The address text is optional, but geo_xy is always written from the point.
            if (addressString != null) {
                putJsonValue(segmentObject, "address", addressString);
            }
            putJsonValue(segmentObject, "geo_xy", geoPointToJson(address));

            JSONObject nextleg = newJsonObject();
            putJsonValue(nextleg, "time_start", segment.getStartTimeMillis());
            putJsonValue(nextleg, "time_end", segment.getEndTimeMillis());
            putJsonValue(segmentObject, "nextleg", nextleg);

            // geometry string
            JSONArray geometry = newJsonArray();
            // A string such as "11.5,48.1 11.6,48.2" becomes [[11.5,48.1],[11.6,48.2]]; each value
            // goes through Double.valueOf, which throws NumberFormatException for a non-numeric
            // token, and nothing here catches it.
            String[] geometryPoints = segment.getGeometryString().split(" ");
            for (String point : geometryPoints) {
                String[] pointDetails = point.split(",");
                JSONArray pointDetailsJson = newJsonArray();
                for (String pointDetail : pointDetails) {
                    pointDetailsJson.put(Double.valueOf(pointDetail));
                }
                geometry.put(pointDetailsJson);
            }
            coordinates.put(geometry);

            // write segment
            putJsonValue(nodeInfo, Integer.toString(i), segmentObject);

            if (i == segments.size() - 1) {
                address = segment.getEndAddress();
                segmentObject = newJsonObject();

                addressString = FormatterFactory.getInstance(context).getAddressFormatter()
                        .format(address);
                if (addressString != null) {
                    putJsonValue(segmentObject, "address", addressString);
                }
                putJsonValue(segmentObject, "geo_xy", geoPointToJson(address));
                putJsonValue(nodeInfo, Integer.toString(i + 1), segmentObject);
            }
        }
        putJsonValue(tourObj, "node_info", nodeInfo);
        putJsonValue(tourObj, "coordinates", coordinates);

        // derivedValues
        JSONObject derivedValues = newJsonObject();
        // attributeSummary is sent as an empty object; the track builder adds no per-leg
        // attributes.
        JSONObject attributeSummary = newJsonObject();
        putJsonValue(derivedValues, "attributeSummary", attributeSummary);
        // elevationSummary
        JSONObject elevationSummary = newJsonObject();
        putJsonValue(elevationSummary, "ascent", track.getAscent());
        putJsonValue(elevationSummary, "descent", track.getDescent());
        putJsonValue(derivedValues, "elevationSummary", elevationSummary);
        // durationSummary
        JSONObject durationSummary = newJsonObject();
        // Recording time is taken in seconds; total_ms is that value passed through the
        // UnitFactory time conversion.
        long recordingTimeSeconds = track.getRecordingTime();
        long recordingTimeMilliseconds = UnitFactory.timeUnits()
                .toMillis((double) recordingTimeSeconds);
        putJsonValue(durationSummary, "total_ms", recordingTimeMilliseconds);

        JSONObject durationHuman = newJsonObject();
        // Splits the seconds into hours, remaining minutes and remaining seconds: 3725 s gives 1
        // h, 62 - 60 = 2 min and 3725 - 3600 - 120 = 5 s; ms is always 0 since the input holds
        // whole seconds.
        long hours = TimeUnit.SECONDS.toHours(recordingTimeSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(recordingTimeSeconds)
                - TimeUnit.HOURS.toMinutes(hours);
        long sec = TimeUnit.SECONDS.toSeconds(recordingTimeSeconds)
                - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        putJsonValue(durationHuman, "hours", hours);
        putJsonValue(durationHuman, "minutes", minutes);
        putJsonValue(durationHuman, "seconds", sec);
        putJsonValue(durationHuman, "ms", 0);
        putJsonValue(durationSummary, "human", durationHuman);
        putJsonValue(derivedValues, "durationSummary", durationSummary);

        putJsonValue(tourObj, "derivedValues", derivedValues);
        return tourObj.toString();
    }

    /**
     * Returns null without a route holder or unless it has multiple legs. The time constraint is
     * the current clock, and leg start and end times are chained from it through the planned leg
     * durations.
     */
    public static String routingToJson(Context context, TourState tourState) {
        RouteData routingHolder = tourState.getRouteHolder();

        if (routingHolder == null || !routingHolder.hasMultipleLegs())
            return null;

        Activity2 activity2 = tourState.getRoutingSettings();
        RoutePlan routePlan = routingHolder.getRoutingContainer();
        RouteSummary summary = new RouteSummary(routePlan);
        long currentTimeMillis = System.currentTimeMillis();

        JSONObject rootObject = newJsonObject();
        JSONArray coordinatesObject = newJsonArray();
        JSONArray attributesObject = newJsonArray();

        putJsonValue(rootObject, "type", "MultiLineString");
        putJsonValue(rootObject, "datatype_name", activity2.getIconName());

        // time_constraint
        JSONObject timeConstraintObject = newJsonObject();
        putJsonValue(timeConstraintObject, "t", currentTimeMillis);
        putJsonValue(rootObject, "time_constraint", timeConstraintObject);

        // orignal geom
        if (routingHolder.getEncodedGeometry() != null) {
            // original is written only when an encoded geometry exists, unlike the track builder,
            // which always writes it.
            JSONObject originalObject = toJsonObject(routingHolder.getEncodedGeometry());
            putJsonValue(rootObject, "original", originalObject);
        }

        // default leg
        JSONObject defaultLegObject = toJsonObject(RoutingSetting.fromRouting(tourState));
        putJsonValue(rootObject, "defaultleg", defaultLegObject);

        // derivedValues
        JSONObject derivedValues = newJsonObject();

        JSONObject durationSummaryObject = newJsonObject();
        putJsonValue(durationSummaryObject, "total_ms", summary.getTotalDuration());
        putJsonValue(derivedValues, "durationSummary", durationSummaryObject);
        putJsonValue(derivedValues, "totalLength", summary.getTotalDistance());

        JSONObject elevationSummaryObject = newJsonObject();
        putJsonValue(elevationSummaryObject, "ascent", summary.getTotalAscent());
        putJsonValue(elevationSummaryObject, "descent", summary.getTotalDescent());
        putJsonValue(derivedValues, "elevationSummary", elevationSummaryObject);

        putJsonValue(rootObject, "derivedValues", derivedValues);

        // node info
        JSONObject nodeInfoObject = newJsonObject();

        JSONObject waypointNodeInfoObject, nextLeg;
        int numberOfNodes = routePlan.getWaypointCount();
        // Loops over waypoints, not legs: a waypoint whose index is below getLegCount gets a
        // nextleg block and a coordinate line for that leg, and any other waypoint gets only its
        // address and position.
        for (int i = 0; i < numberOfNodes; i++) {
            GeocodedPoint waypoint = routePlan.getWaypoint(i);
            RouteSummary legSummary = null;
            if (i < routePlan.getLegCount()) {
                legSummary = new RouteSummary(routePlan, i);
            }

            waypointNodeInfoObject = newJsonObject();
            String address = FormatterFactory.getInstance(context).getAddressFormatter()
                    .format(waypoint);
            if (address != null) {
                putJsonValue(waypointNodeInfoObject, "address", address);
            }
            // The waypoint's suburb, when non-null, is written under the poiId key.
            String suburb = waypoint.getSuburb();
            if (suburb != null)
                putJsonValue(waypointNodeInfoObject, "poiId", suburb);

            putJsonValue(waypointNodeInfoObject, "geo_xy", geoPointToJson(waypoint));

            if (legSummary != null) {
                nextLeg = newJsonObject();

                // duration
                JSONObject nextleg_duration_ms = newJsonObject();
                long totalDuration = legSummary.getTotalDuration();
                putJsonValue(nextleg_duration_ms, "value_ms", totalDuration);
                putJsonValue(nextleg_duration_ms, "flat_speed_kmh", tourState.getSpeedProfile()
                        .getSpeed());
                putJsonValue(nextLeg, "duration_ms", nextleg_duration_ms);

                // Times accumulate across legs: starting at T with legs of 600000 and 900000 ms,
                // leg 0 runs from T to T+600000 and leg 1 from T+600000 to T+1500000.
                putJsonValue(nextLeg, "time_start", currentTimeMillis);
                currentTimeMillis += totalDuration;
                putJsonValue(nextLeg, "time_end", currentTimeMillis);
                putJsonValue(waypointNodeInfoObject, "nextleg", nextLeg);

                // attributes
                RouteSummary2 routingLeg = routePlan.getLeg(i);
                putJsonValue(nextLeg, "routingengine_final", routingLeg.getRoutingEngine());
                // setLegIndex changes the attribute objects held by the route plan itself, so they
                // keep leg index i after this call; null JSON results are skipped, and the
                // attributes of all legs end up in one flat array.
                for (RoutingAttribute routingAttribute : routingLeg.getAttributes()) {
                    routingAttribute.setLegIndex(i);
                    JSONObject attributeObject = toJsonObject(routingAttribute);
                    if (attributeObject != null) {
                        attributesObject.put(attributeObject);
                    }
                }

                // geometry string
                JSONArray geometry = newJsonArray();
                // Leg coordinates come from the leg summary's description string, parsed the same
                // way as the track segments.
                String[] geometryPoints = legSummary.getDescription().split(" ");
                for (String point : geometryPoints) {
                    String[] pointDetails = point.split(",");
                    JSONArray pointDetailsJson = newJsonArray();
                    for (String pointDetail : pointDetails) {
                        pointDetailsJson.put(Double.valueOf(pointDetail));
                    }
                    geometry.put(pointDetailsJson);
                }
                coordinatesObject.put(geometry);
            }

            // write node
            putJsonValue(nodeInfoObject, Integer.toString(i), waypointNodeInfoObject);
        }

        putJsonValue(rootObject, "node_info", nodeInfoObject);
        putJsonValue(rootObject, "coordinates", coordinatesObject);
        putJsonValue(rootObject, "attributes", attributesObject);
        return rootObject.toString();
    }

    /**
     * x carries the longitude and y the latitude.
     */
    private static JSONObject geoPointToJson(GeocodedPoint waypoint) {
        JSONObject geometry = newJsonObject();
        putJsonValue(geometry, "x", waypoint.getLongitude());
        putJsonValue(geometry, "y", waypoint.getLatitude());
        return geometry;
    }

}
