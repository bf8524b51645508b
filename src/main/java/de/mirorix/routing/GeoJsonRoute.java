/*
 * Turns a route GeoJSON text into routing objects. The constructor parses the text once, in a
 * fixed order, into fields. The getters later build waypoints, leg summaries and a route context
 * from those fields. Coordinates are read before node info because node info is looked up for node
 * indices 0 to the leg count, so a route with n legs has n+1 nodes. Waypoints come from node
 * addresses and fall back to leg geometry. A leg summary needs both leg geometry and the node's
 * next-leg data.
 */
package de.mirorix.routing;

import android.location.Location;

import com.google.gson.Gson;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.helpers.AppLog;
import de.mirorix.routing.GeoJsonNode.NextLeg;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to parse a route GeoJson.
 */
public class GeoJsonRoute {

    private String datatype;
    private RoutingSetting setting;
    private RoutingTimeConstraint timeConstraint;
    private EncodedGeometry geometry;
    private List<RoutingAttribute> attributes;
    private Gson gson;
    /**
     * Leg geometry, keyed by the leg's position in the coordinates array; an entry that is not an
     * array leaves its index out.
     */
    private TreeMap<Integer, List<Location>> legLocations;
    /**
     * Node addresses, keyed by node index, read from node_info.
     */
    private TreeMap<Integer, GeocodedPoint> addresses;
    /**
     * Next-leg data keyed by node index; getLegs reads it with the leg index, so the entry at node
     * i describes leg i.
     */
    private TreeMap<Integer, GeoJsonNode.NextLeg> nextLegs;
    private RouteContext routeContext;
    /**
     * Total route duration in milliseconds from derivedValues, or 0 when absent.
     */
    private long duration;

    /*
     * GeoJson structure read by this class
     * 
     * 		{ original: { ... }, 
     * 
     * 			defaultleg: {settings}, 
     * 
     * 			datatype_name: "...", 
     * 
     * 			time_constraint: { ... }, 
     * 
     * 			attributes: [ { ... }, ...], 
     * 
     * 			coordinates: [ [ [lon, lat, alt], ... ], ... ], 
     * 
     * 			node_info: { 0: { ... }, 1: { ... }, ... }, 
     * 
     * 			derivedValues: { durationSummary: { total_ms: ... } } 
     * 
     * 		}
     */

    public GeoJsonRoute(String geoJsonUrl) {
        // The collections exist before parsing, so getters work on an empty route too.
        gson = new Gson();
        attributes = new ArrayList<RoutingAttribute>();
        legLocations = new TreeMap<Integer, List<Location>>();
        addresses = new TreeMap<Integer, GeocodedPoint>();
        nextLegs = new TreeMap<Integer, NextLeg>();
        // A blank string leaves every map and list empty. Malformed JSON also leaves the route
        // empty, because the JSONException can only come from building the JSONObject, before any
        // parse step runs.
        if (StringUtils.isNotBlank(geoJsonUrl)) {
            try {
                JSONObject route = new JSONObject(geoJsonUrl);
                parseJson(route);
            } catch (JSONException e) {
                AppLog.error(this.getClass(), "error while parsing geoJson string: " + geoJsonUrl);
                e.printStackTrace();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Getter
    // -------------------------------------------------------------------------

    /**
     * Gets the list of waypoints found in this route.
     */
    public List<GeocodedPoint> getWaypoints() {
        // Builds one waypoint per node. A node's address is preferred and leg geometry is the
        // fallback.
        List<GeocodedPoint> waypoints = new ArrayList<GeocodedPoint>();
        // Runs to legLocations.size() inclusive, so 3 legs give nodes 0 to 3.
        for (int i = 0; i <= legLocations.size(); i++) {
            GeocodedPoint wayPoint = addresses.get(i);
            // Without an address, a node takes the first point of the leg it starts. The final
            // node starts no leg, so it takes the last point of the leg before it. A node with
            // neither stays out of the list.
            if (wayPoint == null) {
                List<Location> locations = legLocations.get(i);
                if (locations != null && locations.size() > 0) {
                    wayPoint = GeocodedPoint.createManualFromLocation(locations.get(0));
                } else {
                    locations = legLocations.get(i - 1);
                    if (locations != null && locations.size() > 0) {
                        wayPoint = GeocodedPoint.createManualFromLocation(locations.get(locations.size() - 1));
                    }
                }
            }
            if (wayPoint != null) {
                // In a round trip the final node repeats the start and is dropped: 2 legs yield
                // nodes 0, 1 and 2, but only 0 and 1 are returned.
                if (i < legLocations.size() || !getRouteContext().isRoundTrip()) {
                    waypoints.add(wayPoint);
                }
            }
        }
        return waypoints;
    }

    /**
     * Creates the list of leg summaries contained in this route.
     */
    public TreeMap<Integer, RouteSummary2> getLegs() {
        // Keeps only legs that have both geometry and next-leg data, under their original index,
        // so the map can have gaps. Each kept leg gets the attributes with a matching leg index.
        TreeMap<Integer, RouteSummary2> legs = new TreeMap<Integer, RouteSummary2>();
        for (int legIndex = 0; legIndex < legLocations.size(); legIndex++) {
            List<Location> locations = legLocations.get(legIndex);
            NextLeg nextLeg = nextLegs.get(legIndex);
            if (locations != null && nextLeg != null) {
                List<RoutingAttribute> legAttributes = getAttributesForLeg(legIndex);
                legs.put(legIndex, new RouteSummary2(nextLeg, locations, legAttributes));
            }
        }
        return legs;
    }

    /**
     * Gets the RouteContext for this route.
     */
    public RouteContext getRouteContext() {
        // Built lazily, once. The context shares this route's legLocations map, so its round-trip
        // check sees the parsed geometry.
        if (routeContext == null) {
            routeContext = new RouteContext(datatype, setting, legLocations, timeConstraint);
        }
        return routeContext;
    }

    /**
     * Gets the EncodedGeometry found in this route.
     */
    public EncodedGeometry getGeometry() {
        return geometry;
    }

    /**
     * Gets the total duration of this route.
     */
    public long getDuration() {
        return duration;
    }

    // -------------------------------------------------------------------------
    // Utility methods
    // -------------------------------------------------------------------------

    private List<RoutingAttribute> getAttributesForLeg(int legIndex) {
        // Scans all attributes on each call and skips null entries. Returns an empty list when
        // none match.
        ArrayList<RoutingAttribute> legAttributes = new ArrayList<RoutingAttribute>();
        for (int ii = 0; ii < attributes.size(); ii++) {
            RoutingAttribute routingAttribute = attributes.get(ii);
            if (routingAttribute != null && routingAttribute.getLegIndex() == legIndex) {
                legAttributes.add(routingAttribute);
            }
        }
        return legAttributes;
    }

    // -------------------------------------------------------------------------
    // JSON Parser methods
    // -------------------------------------------------------------------------

    private void parseJson(JSONObject route) {
        // parseCoordinates must run before parseNodeInfo, whose loop bound is the number of parsed
        // legs.
        parseOriginal(route);
        parseDefaultLeg(route);
        parseTimeConstraint(route);
        parseAttributes(route);
        parseCoordinates(route);
        parseNodeInfo(route);
        parseDerivedValues(route);
    }

    private void parseOriginal(JSONObject json) {
        JSONObject geomJson = json.optJSONObject("original");
        if (geomJson != null) {
            geometry = gson.fromJson(geomJson.toString(), EncodedGeometry.class);
        }
    }

    private void parseDefaultLeg(JSONObject json) {
        JSONObject defaultLeg = json.optJSONObject("defaultleg");
        if (defaultLeg != null) {
            setting = gson.fromJson(defaultLeg.toString(), RoutingSetting.class);
        }
        // The type is taken from datatype_name, then from the default leg's icon name, then set to
        // "hiking". "hikingTourTrail" is also mapped to "hiking", so the result is never null.
        datatype = json.optString("datatype_name", null);
        if (datatype == null && setting != null) {
            datatype = setting.getIconName();
        }
        if (datatype == null || datatype.equals("hikingTourTrail")) {
            datatype = "hiking";
        }
    }

    private void parseTimeConstraint(JSONObject json) {
        JSONObject timeConstraintJson = json.optJSONObject("time_constraint");
        if (timeConstraintJson != null) {
            timeConstraint = gson.fromJson(timeConstraintJson.toString(), RoutingTimeConstraint.class);
        }
    }

    private void parseAttributes(JSONObject json) {
        JSONArray jsonAttributes = json.optJSONArray("attributes");
        if (jsonAttributes != null) {
            for (int ii = 0; ii < jsonAttributes.length(); ii++) {
                Object attributeObject = jsonAttributes.opt(ii);
                if (attributeObject != null) {
                    RoutingAttribute attributes = gson.fromJson(attributeObject.toString(), RoutingAttribute.class);
                    if (attributes != null) {
                        this.attributes.add(attributes);
                    }
                }
            }
        }
    }

    private void parseCoordinates(JSONObject json) {
        JSONArray coordinateSet = json.optJSONArray("coordinates");
        if (coordinateSet != null) {
            for (int i = 0; i < coordinateSet.length(); i++) {
                JSONArray locationSet = coordinateSet.optJSONArray(i);
                if (locationSet != null) {
                    List<Location> locations = new ArrayList<Location>();
                    for (int j = 0; j < locationSet.length(); j++) {
                        JSONArray coords = locationSet.optJSONArray(j);
                        // Each position is [lon, lat] with an optional altitude; optDouble yields
                        // NaN for a missing number.
                        Location location = new Location("JSONParser");
                        location.setLongitude(coords.optDouble(0));
                        location.setLatitude(coords.optDouble(1));
                        if (coords.length() > 2) {
                            location.setAltitude(coords.optDouble(2));
                        }
                        locations.add(location);
                    }
                    // The leg index is the outer array position, which keeps the geometry aligned
                    // with the node_info keys.
                    legLocations.put(i, locations);
                }
            }
        }
    }

    private void parseNodeInfo(JSONObject json) {
        JSONObject nodeInfoSet = json.optJSONObject("node_info");
        if (nodeInfoSet != null) {
            // node_info keys are decimal strings "0", "1" and so on; keys above the leg count are
            // never read.
            for (int index = 0; index <= legLocations.size(); index++) {
                JSONObject nodeInfoJson = nodeInfoSet.optJSONObject(Integer.toString(index));
                if (nodeInfoJson != null) {
                    // A node may supply an address, next-leg data, both or neither, and each is
                    // stored only when present.
                    GeoJsonNode geoJsonNode = gson.fromJson(nodeInfoJson.toString(), GeoJsonNode.class);
                    GeocodedPoint address = geoJsonNode != null ? geoJsonNode.getAddress() : null;
                    if (address != null) {
                        addresses.put(index, address);
                    }
                    NextLeg nextLeg = geoJsonNode != null ? geoJsonNode.getNextLeg() : null;
                    if (nextLeg != null) {
                        nextLegs.put(index, nextLeg);
                    }
                }
            }
        }
    }

    private void parseDerivedValues(JSONObject json) {
        JSONObject derivedValuesObject = json.optJSONObject("derivedValues");
        if (derivedValuesObject != null) {
            JSONObject durationSummaryObject = derivedValuesObject.optJSONObject("durationSummary");
            if (durationSummaryObject != null) {
                // optLong returns 0 when total_ms is missing.
                duration = durationSummaryObject.optLong("total_ms");
            }
        }
    }
}
