/*
 * Carries the parameters of one guidance session, from either a computed route or a saved tour,
 * and moves them through Android Bundles. The two factory methods build an instance and return
 * only its Bundle. The service rebuilds the object with fromBundle, and RouteLoadTask may later
 * fill in crossings with setCrossings. toBundle and fromBundle share the key constants, so both
 * sides must keep using the same keys.
 */
package de.mirorix.routeguidance;

import android.os.Bundle;

import de.mirorix.maps.MapSelectionOptions;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;

public class RouteInput {
    private static final String OFFLINE = "offline";
    private static final String OVERALL_TIME = "overalltime";
    private static final String OVERALL_DISTANCE = "overalldistance";
    private static final String GEOMETRY = "geometry";
    private static final String TOURID = "tourid";
    private static final String TITLE = "title";
    private static final String LAYER_INFO = "ooi_layer_info";
    private static final String CROSSINGS = "crossings";

    private boolean offline;
    private double overallDistance;
    private double overallTime;
    private String geometry;
    private String tourId;
    private String title;
    private MapSelectionOptions layerInfo;
    private ArrayList<Crossing> crossings;

    /**
     * Private so that instances only come from the three factories.
     */
    private RouteInput() { }

    /**
     * Route data gives no tour id or title, so isTourRoute is false and the service falls back to
     * its generic title.
     */
    public static Bundle fromRouteData(RouteSummary routeData) {
        RouteInput result = new RouteInput();
        result.offline = false;
        result.overallDistance = routeData.getLegDistance();
        result.overallTime = routeData.getLegDuration();
        result.geometry = routeData.getDescription();
        result.tourId = null;
        result.title = null;
        result.layerInfo = null;
        result.crossings = routeData.getCrossings();
        return result.toBundle();
    }

    /**
     * Crossings are left null here, which makes RouteLoadTask request them for the geometry.
     */
    public static Bundle fromPoi(DetailedTourOrPoi poi) {
        RouteInput result = new RouteInput();
        result.offline = poi.isSavedOffline();
        result.geometry = poi.getGeometry();
        result.overallDistance = poi.getLength();
        result.overallTime = poi.getTime();
        result.tourId = poi.getId();
        result.title = poi.getTitle();
        result.layerInfo = new MapSelectionOptions(poi);
        return result.toBundle();
    }

    /**
     * Absent keys read back as false, 0.0 or null, so a bundle without crossings gives
     * hasCrossings() false.
     */
    public static RouteInput fromBundle(Bundle bundle) {
        RouteInput result = new RouteInput();
        result.offline = bundle.getBoolean(OFFLINE);
        result.overallDistance = bundle.getDouble(OVERALL_DISTANCE);
        result.overallTime = bundle.getDouble(OVERALL_TIME);
        result.geometry = bundle.getString(GEOMETRY);
        result.tourId = bundle.getString(TOURID);
        result.title = bundle.getString(TITLE);
        result.layerInfo = bundle.getParcelable(LAYER_INFO);
        result.crossings = bundle.getParcelableArrayList(CROSSINGS);
        return result;
    }

    public boolean isOffline() {
        return offline;
    }

    public double getOverallDistance() {
        return overallDistance;
    }

    public double getOverallTime() {
        return overallTime;
    }

    public String getGeometry() {
        return geometry;
    }

    public boolean hasTourId() {
        return tourId != null;
    }

    public String getTourId() {
        return tourId;
    }

    public String getTitle() {
        return title;
    }

    public MapSelectionOptions getLayerInfo() {
        return layerInfo;
    }

    /**
     * Only null counts as absent; an empty list still counts as present and suppresses the
     * crossings request.
     */
    public boolean hasCrossings() {
        return crossings != null;
    }

    public ArrayList<Crossing> getCrossings() {
        return crossings;
    }

    public void setCrossings(ArrayList<Crossing> crossings) {
        this.crossings = crossings;
    }

    protected Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(OFFLINE, offline);
        bundle.putDouble(OVERALL_DISTANCE, overallDistance);
        bundle.putDouble(OVERALL_TIME, overallTime);
        bundle.putString(GEOMETRY, geometry);
        bundle.putString(TOURID, tourId);
        bundle.putString(TITLE, title);
        bundle.putParcelable(LAYER_INFO, layerInfo);
        // Only write attribute if crossings exist.
        if (crossings != null) {
            // Omitting the key for null crossings makes getParcelableArrayList return null on the
            // reading side.
            bundle.putParcelableArrayList(CROSSINGS, crossings);
        }

        return bundle;
    }
}
