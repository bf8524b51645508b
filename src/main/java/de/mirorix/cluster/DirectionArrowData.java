package de.mirorix.cluster;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.ImageUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.SessionManager;
import de.mirorix.maps.MapAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Data-Class for a map-overlay showing direction-arrows.
 * Expects an encoded polyline-String which should match currently shown polylines!
 * @see de.mirorix.cluster.PolylineData
 *
 */
public class DirectionArrowData extends MapOverlay {

    /**
     * Encoded polyline representing a track. If provided,
     * this will be the source for points on the track.
     */
    private String trackKey;

    /**
     * The points on the track. Will be <code>null</code>
     * if a trackKey was provided.
     */
    private List<LatLng> points;

    /**
     * The color of the track-display, used as base of the arrow-color.
     */
    private int color;

    /**
     * Use only every n-th point for display and drawing.
     * Optional parameter <code>trackKey</code> has to be set for this.
     */
    private int simplification;

    /**
     * This keeps the arrows arranged according to the current zoom-level.
     * Each zoom-level contains its own group of arrows to draw and
     * if they are fitting the current zoom-level and the current visible area,
     * they are drawn otherwise removed.
     */
    private Map<Integer, ArrowGroup> arrowGroups;

    /**
     * The area covered by this overlay (based on the points)
     */
    private LatLngBounds bounds;

    /**
     * Constructs a group of arrows from a given track (encoded polyline-string).
     * The given trackKey is parsed when the drawing is prepared (considering the simplification).
     *
     * @param id The id of this overlay.
     * @param color The color for the arrows.
     * @param trackKey The trackkey with the polyline-track
     * @param simplification The number of n-th point to use only, or -1 to use all points
     * @see GeoUtils
     */
    public DirectionArrowData(String id, int color, String trackKey, int simplification) {
        super(id);
        this.trackKey = trackKey;
        this.points = null;
        this.color = toOpaqueColor(color);
        this.simplification = simplification;
    }

    /**
     * Constructs a group of arrows from a given list of points.
     *
     * @param id The id of this overlay.
     * @param color The color for the arrows
     * @param points The points of the track
     */
    public DirectionArrowData(String id, int color, List<LatLng> points) {
        super(id);
        this.trackKey = null;
        this.points = points;
        this.color = toOpaqueColor(color);
        this.simplification = -1;
    }

    /**
     * In case we get a transparent color, convert it to opaque as this is just for drawing.
     * @param color The color to apply opacity.
     * @return An opaque representation of the given color.
     */
    private int toOpaqueColor(int color) {
        // Only the alpha byte is forced to 255; the red, green and blue channels are kept, so
        // 0x80FF0000 becomes 0xFFFF0000.
        return Color.alpha(color) < 255
                ? Color.argb(255, Color.red(color), Color.green(color), Color.blue(color))
                : color;
    }

    @Override
    protected void prepareDrawing() {
        // Preparation runs at most once: after the first call the groups exist and the source
        // points are dropped, so a repeat call would have nothing to parse.
        if (arrowGroups != null) return;
        if (points == null && trackKey == null) return;

        // Points are parsed here, not in the constructor, so the decoding cost is paid only when
        // the overlay is about to be drawn.
        if (points == null && trackKey != null) {
            points = simplification != -1
                    ? SessionManager.parseLatLngsSampled(trackKey, simplification)
                    : SessionManager.parseLatLngs(trackKey);
        }

        arrowGroups = new HashMap<Integer, ArrowGroup>();
        if (points.size() > 0) {
            // LightingColorFilter multiplies each channel by the first value and adds the second.
            // Here -1 - bitmapColor equals ~bitmapColor, so a white pixel maps to 0xFF everywhere
            // and a black pixel takes on the track color.
            final int bitmapColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
            // Colorize the arrow bitmap
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(
                    ImageUtils.decodeWithColorFilter(MyApplication.getAppContext(), R.drawable.arrow_direction, new LightingColorFilter(-1 - bitmapColor, bitmapColor)));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(points.get(0));

            // distanceBetween fills index 0 with the distance in metres and index 1 with the
            // initial bearing in degrees; the array is reused for every segment.
            final float[] results = new float[2];
            double totalSinceLast = 0, totalSinceFirst = 0, total2SinceFirst = 0, total3SinceFirst = 0, lastBearing = 0;
            // Arrows start in the zoom-16 group. Each group only moves to a coarser level once
            // enough track length has built up since the last arrow placed at that level or
            // coarser.
            int currentZoom = 16;

            for (int i = 1; i < points.size(); i++) {
                final LatLng a = points.get(i-1);
                final LatLng b = points.get(i);

                // Extend the bounds to new points
                builder.include(b);

                // Get the distance and bearing from the last point
                Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);

                // Four running sums share one segment length. Each threshold below resets its own
                // sum and the finer sums, so the levels nest: every 4 km at 10, every 2 km at 12,
                // every 1 km at 14.
                totalSinceLast += results[0];
                total3SinceFirst += results[0];
                total2SinceFirst += results[0];
                totalSinceFirst += results[0];

                // keep a minimum distance between two arrows
                if (totalSinceLast < 500) {
                    continue;
                }
                // no arrows on bends
                if (Math.abs(results[1] - lastBearing) > 30) {
                    lastBearing = results[1];
                    continue;
                }

                lastBearing = results[1];

                // depending on the distance we draw this arrow on different zoom-levels
                currentZoom = 16;
                if (totalSinceFirst > 4000) {
                    currentZoom = 10;
                    totalSinceFirst = 0;
                    total2SinceFirst = 0;
                    total3SinceFirst = 0;
                } else if (total2SinceFirst > 2000) {
                    currentZoom = 12;
                    total2SinceFirst = 0;
                    total3SinceFirst = 0;
                } else if (total3SinceFirst > 1000) {
                    currentZoom = 14;
                    total3SinceFirst = 0;
                }

                // Group the arrows for different zoom-levels
                ArrowGroup arrows;
                if (!arrowGroups.containsKey(currentZoom)) {
                    arrows = new ArrowGroup();
                    arrowGroups.put(currentZoom, arrows);
                } else {
                    arrows = arrowGroups.get(currentZoom);
                }
                arrows.addOption(new MarkerOptions()
                        .position(b)
                        .flat(true)
                        .icon(descriptor)
                        .anchor(0.5F, 0.5F)
                        .rotation((float) results[1]));

                // Spacing is reset only when an arrow is actually placed, so segments skipped on
                // bends keep adding to the distance.
                totalSinceLast = 0;
            }
            // Bounds stay null when the track has no points, and isVisible then always reports
            // false.
            bounds = builder.build();
        }
        // The source data is released after preparation; only the marker options in the groups are
        // kept.
        trackKey = null;
        points = null;
    }

    @Override
    public void draw(MapAdapter adapter, LatLngBounds viewBounds) {
        drawArrows(adapter, viewBounds);
    }

    private void drawArrows(MapAdapter adapter, LatLngBounds viewBounds) {
        if (arrowGroups != null) {
            // A group is drawn when its level is at or below the rounded map zoom, so zooming in
            // reveals the finer groups as well as the coarser ones.
            int currentZoom = Math.round(adapter.getZoom());
            // Draws the currently visible part of the arrows.
            for (Map.Entry<Integer, ArrowGroup> entry : arrowGroups.entrySet()) {
                if (entry.getKey() <= currentZoom) {
                    entry.getValue().updateMarkers(adapter, viewBounds);
                } else {
                    entry.getValue().clearMarkers();
                }
            }
        }
    }

    @Override
    protected void onAlreadyDrawn(MapAdapter adapter, LatLngBounds viewBounds) {
        drawArrows(adapter, viewBounds);
    }

    @Override
    public void remove() {
        if (arrowGroups != null)
            for (ArrowGroup group : arrowGroups.values())
                group.clearMarkers();
    }

    @Override
    public boolean isVisible(LatLngBounds bounds, float threshold) {
        if (bounds == null || this.bounds == null) {
            return false;
        }
        // This is an inclusive overlap test on the two rectangles. It does not handle bounds that
        // cross the 180° meridian, and the threshold is not used.
        return bounds.northeast.latitude >= this.bounds.southwest.latitude
                && bounds.southwest.latitude <=  this.bounds.northeast.latitude
                && bounds.northeast.longitude >=  this.bounds.southwest.longitude
                && bounds.southwest.longitude <=  this.bounds.northeast.longitude;
    }

    /**
     * Data-Class for grouping markers so we handle adding and removing markers per group.
     */
    private class ArrowGroup {

        private List<MarkerOptions> options = new ArrayList<MarkerOptions>();
        /**
         * Markers are keyed by their index in the options list, so only the arrows inside the view
         * exist as map markers at any time.
         */
        private Map<Integer, Marker> markers = new HashMap<Integer, Marker>();

        private void addOption(MarkerOptions option) {
            options.add(option);
        }

        private void updateMarkers(MapAdapter adapter, LatLngBounds viewBounds) {
            for (int i=0; i<options.size(); i++) {
                Marker marker = markers.get(i);
                MarkerOptions option = options.get(i);
                // Arrows leaving the view are removed and arrows entering it are added. Markers
                // that stay inside the view are left untouched.
                boolean contains = viewBounds.contains(option.getPosition());
                if (marker == null && contains) {
                    markers.put(i, adapter.addMarker(option));
                } else if (marker != null && !contains) {
                    marker.remove();
                    markers.remove(i);
                }
            }
        }

        private void clearMarkers() {
            if (!markers.isEmpty()) {
                for (Marker marker : markers.values()) {
                    marker.remove();
                }
                markers.clear();
            }
        }
    }
}
