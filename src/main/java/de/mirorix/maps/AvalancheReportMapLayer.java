/*
 * Turns avalanche report regions into map overlays: one marker per region and one filled polygon
 * per polygon of its GeoJSON geometry. create builds an empty layer, feeds it the regions and
 * returns null unless the region list is non-empty and each region is accepted. addRegion parses
 * the region's geometry string into LatLng lists and keeps the region's marker only while some
 * polygon exists. Markers and polygons are shown purely by map zoom, and a marker's info window
 * opens the region's report or shows a notice.
 */
package de.mirorix.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.zendelix.eggental.R;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.cluster.MapOverlay;
import de.mirorix.cluster.MarkerData;
import de.mirorix.cluster.PolygonData;
import de.mirorix.fragments.ResourceHelper;
import de.mirorix.framework.OAModel;
import de.mirorix.maps.infowindow.InfoWindowOptions;
import de.mirorix.objects.AvalancheReport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds map markers and polygons from the regions of an avalanche report.
 */
@OAModel
public class AvalancheReportMapLayer {

    // -----------------------------------------------------------------------------------------
    // Variables & Objects
    // -----------------------------------------------------------------------------------------

    private List<AvalancheMapDataMarker> mLayerMarkers;

    private List<AvalancheMapDataPolygon> mLayerPolygons;

    // -----------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------

    private AvalancheReportMapLayer() {
        mLayerMarkers = new ArrayList<>();
        mLayerPolygons = new ArrayList<>();
    }

    public static AvalancheReportMapLayer create(final List<AvalancheReport.AvalancheRegion> regions) {
        AvalancheReportMapLayer mapLayer = new AvalancheReportMapLayer();

        // An empty region list, or any rejected region, gives null instead of a partial layer.
        return !mapLayer.addRegions(regions) ? null : mapLayer;
    }

    // -----------------------------------------------------------------------------------------
    // Getter & Setter
    // -----------------------------------------------------------------------------------------

    public Set<MapOverlay> getLayerData() {
        // A new set is built on each call from both lists, so overlays that are equal under
        // MapOverlay's equals collapse into one entry.
        Set<MapOverlay> allLayerData = new HashSet<>();
        allLayerData.addAll(mLayerMarkers);
        allLayerData.addAll(mLayerPolygons);

        return allLayerData;
    }

    // -----------------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------------

    private boolean addRegions(final List<AvalancheReport.AvalancheRegion> regions) {
        // Starts false for an empty list, so zero regions never make a layer.
        boolean allOk = regions.size() > 0;
        for (AvalancheReport.AvalancheRegion region : regions) {
            // Short-circuit: after the first rejected region, addRegion is not called again. For
            // regions A, B, C where B has no geometry, only A is added and the result is false.
            allOk = allOk && addRegion(region);
        }

        return allOk;
    }

    private boolean addRegion(final AvalancheReport.AvalancheRegion region) {
        // A region without geometry is rejected before anything is added.
        if (!region.hasJsonGeometry()) {
            return false;
        }

        // Layer visibility depends on the zoom value.
        AvalancheMapDataMarker markerData = new AvalancheMapDataMarker(region);
        // Added before parsing so it can be taken out again if no polygon results.
        mLayerMarkers.add(markerData);

        JSONArray polygons = null;
        try {
            JSONObject jsonGeometry = new JSONObject(region.getJsonGeometry());
            String type = jsonGeometry.optString("type");

            if (type != null && type.equalsIgnoreCase("polygon")) {
                JSONArray polygon = jsonGeometry.optJSONArray("coordinates");
                if (polygon != null) {
                    // A single Polygon is wrapped in an array so it takes the same path as a
                    // MultiPolygon, whose coordinates are already a list of polygons, each a list
                    // of rings of [lng, lat] points.
                    polygons = new JSONArray();
                    polygons.put(polygon);
                }
            } else if (type != null && type.equalsIgnoreCase("multipolygon")) {
                JSONArray multiPolygon = jsonGeometry.optJSONArray("coordinates");
                polygons = multiPolygon;
            } else {
                // Any other geometry type produces no polygons.
                polygons = null;
            }

            if (polygons != null) {
                for (int i = 0; i < polygons.length(); i++) {
                    // Points of every ring of this polygon go into this one list, in ring order.
                    List<LatLng> polygon = new ArrayList<>();
                    JSONArray polygonWithHoles = polygons.optJSONArray(i);
                    for (int j = 0; j < polygonWithHoles.length(); j++) {
                        JSONArray holes = polygonWithHoles.optJSONArray(j);
                        // the first element is the outline, others are just holes
                        if (holes != null) {
                            for (int k = 0; k < holes.length(); k++) {
                                JSONArray point = holes.optJSONArray(k);
                                if (point != null) {
                                    // Polygons must be converted from GeoJSON (lng, lat) to LatLng (lat, lng)
                                    polygon.add(new LatLng(point.optDouble(1), point.optDouble(0)));
                                }
                            }
                        }
                    }
                    // Empty polygons are skipped, but i still counts them, so ids can have gaps.
                    if (polygon.size() > 0) {
                        // The id is the region id plus the polygon index, so region 42 yields
                        // 42_0, 42_1 and so on. The color is fixed, at alpha 200 of 255.
                        AvalancheMapDataPolygon polygonData = new AvalancheMapDataPolygon(region.getId() + "_" + i,
                                Color.argb(200, 142, 152, 48), polygon);
                        mLayerPolygons.add(polygonData);
                    }
                }
            }
            // Counts polygons from every region added so far, so a region with none of its own
            // still passes once an earlier region produced some; otherwise its marker is removed.
            if (mLayerPolygons.size() > 0) {
                return true;
            } else {
                mLayerMarkers.remove(markerData);
            }
            return false;
        } catch (JSONException e) {
            // Malformed geometry JSON makes the region rejected.
            e.printStackTrace();
        }

        return false;
    }

    // -----------------------------------------------------------------------------------------
    // Inner classes
    // -----------------------------------------------------------------------------------------

    @OAModel
    private class AvalancheMapDataPolygon extends PolygonData {

        /**
         * Zoom bounds come from the avalanche MapLayer entry and are the same for every polygon.
         */
        private Interval mZoomRange;

        public AvalancheMapDataPolygon(final String id, final int color, final List<LatLng> points) {
            super(id, color, points);
            mZoomRange = MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.getZoomLimits();
        }

        @Override
        public boolean isVisible(final LatLngBounds bounds, final float zoom) {
            // Only zoom decides visibility; the visible bounds are ignored.
            return mZoomRange.contains(zoom);
        }
    }

    @OAModel
    private class AvalancheMapDataMarker extends MarkerData {

        private Interval mZoomRange;

        private boolean mHasDetails;

        public AvalancheMapDataMarker(final AvalancheReport.AvalancheRegion region) {
            // The marker id is the plain region id; position, name and image also come from the
            // region.
            super(region.getId(), region.getGeometryLatLng(), region.getName(), null, region.getImageUri());
            mZoomRange = MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.getZoomLimits();
            mHasDetails = region.hasDetails();
        }

        @Override
        public boolean isVisible(final LatLngBounds bounds, final float zoom) {
            return mZoomRange.contains(zoom);
        }

        @Override
        public boolean ownsMarker(final Marker marker) {
            // Matches only the marker held by this data object; a null marker never matches.
            return marker != null && marker.equals(getMarker());
        }

        private String getAvalancheRegionId() {
            String objectId = getId();
            if (objectId != null) {
                // Takes the part before the first underscore, so 42_3 gives 42. An id without an
                // underscore gives null, which makes the info window show the no-report toast.
                return objectId.indexOf("_") != -1
                        ? objectId.substring(0, objectId.indexOf("_"))
                        : null;
            } else {
                return null;
            }
        }

        @Override
        public InfoWindowOptions getInfoWindowOption(final Context context, final Marker marker) {
            return new InfoWindowOptions(context.getString(R.string.Details_anzeigen), new Runnable() {
                @Override
                public void run() {
                    final String objectId = getAvalancheRegionId();
                    // Regions without details or without an extractable id only get a long toast.
                    if (!mHasDetails || objectId == null) {
                        Toast.makeText(context, R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor, Toast
                                .LENGTH_LONG).show();
                        return;
                    }

                    // Opens FragmentDisplayActivity hosting ResourceHelper, titled with the
                    // avalanche report string and given a one-element array holding the region id.
                    Intent intent = new Intent(context, FragmentDisplayActivity.class);
                    intent.putExtra("fragment_class", ResourceHelper.class.getName());
                    intent.putExtra("actionbar_title", context.getString(R.string
                            .Lawinenlagebericht));
                    intent.putExtra("key_avalanche_regions",
                            new String[]{objectId});

                    context.startActivity(intent);
                }
            });
        }
    }
}
