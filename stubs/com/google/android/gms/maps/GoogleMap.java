// Stand-in for Google Play services Maps' GoogleMap (not served: Maps needs Play services on a device to draw).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment. It draws nothing: it keeps the markers, lines, areas and tile
 * overlays it is given and its camera, answers projections from the camera and the size of the
 * fragment's view, moves the camera at once (animations end immediately), hands a tap near a
 * marker to the marker click listener (unhandled, it centers on the marker and opens its info
 * window, a box of 200 x 60 dp above the marker; a tap in that box goes to the info window click
 * listener) and shows "my location" from its LocationSource.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** A tap this close to a marker's position (in dp) hits it. */
    private static final float MARKER_HIT_DP = 24.0f;

    /** The size of a marker's info window (in dp); it stands above the marker's reach. */
    private static final float INFO_WINDOW_WIDTH_DP = 200.0f;
    private static final float INFO_WINDOW_HEIGHT_DP = 60.0f;

    public interface OnMarkerClickListener {
        /** True when the click was handled; otherwise the map centers on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes everything added: markers, lines, areas and tile overlays. */
    public final void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight(), density());
        // Here the idle listener runs before moveCamera returns; the real map reports idle
        // asynchronously, once the camera has stopped.
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored and onFinish runs before this returns; the real map animates over the
     * duration and then calls onFinish, or calls onCancel if the animation is interrupted.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** The source is active while "my location" is enabled. */
    public final void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    /**
     * No location permission is checked here; the real map throws SecurityException without one.
     * With no LocationSource set, the real map uses its own location provider, while this stub
     * then reports no location.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
                myLocation = null;
            }
        }
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last location the source reported while "my location" is enabled, else null. */
    public final Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    /** Stand-in only (the real map shows them instead): the markers on the map, in order added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in only: the lines on the map. */
    public final List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in only: the areas on the map. */
    public final List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    /** Stand-in only: the tile overlays on the map. */
    public final List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(tileOverlays));
    }

    /** The view got another size: the camera rests over another region. */
    void onSizeChanged() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /**
     * A tap on the map view at x, y: the nearest marker within reach (the one added last on a tie)
     * goes to the click listener; unhandled, the camera centers on it.
     */
    boolean onTap(float x, float y) {
        Projection projection = getProjection();
        if (infoWindowMarker != null && markers.contains(infoWindowMarker)) {
            Point p = projection.toScreenLocation(infoWindowMarker.getPosition());
            float halfWidth = INFO_WINDOW_WIDTH_DP / 2 * density();
            float bottom = p.y - MARKER_HIT_DP * density();
            if (Math.abs(x - p.x) <= halfWidth && y <= bottom && y >= bottom - INFO_WINDOW_HEIGHT_DP * density()) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
                return true;
            }
        }
        infoWindowMarker = null;
        float reach = MARKER_HIT_DP * density();
        Marker hit = null;
        double best = reach * reach;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit == null) {
            return false;
        }
        if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            if (hit.getTitle() != null) {
                infoWindowMarker = hit;
            }
        }
        return true;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
