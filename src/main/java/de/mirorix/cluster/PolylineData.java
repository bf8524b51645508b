package de.mirorix.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.SessionManager;
import de.mirorix.maps.MapAdapter;

import java.util.List;

public class PolylineData extends MapOverlay {

    /**
     * The color of the track-display.
     */
    private int color;

    /**
     * Encoded polyline representing a track to be displayed.
     * This will always be parsed to a track.
     */
    private String trackKey;

    /**
     * The polylineOptions representing this track on the map.
     */
    private PolylineOptions polylineOptions;

    /**
     * Use only every n-th point for display.
     */
    private int simplification;

    /**
     *  Keeps the displayed polyline.
     */
    private Polyline polyline;

    /**
     * The area covered by this polyline
     */
    private LatLngBounds bounds;

    /**
     * Constructs a polyline-data from a given track (encoded polyline-string).
     * The given trackKey is parsed when the drawing is prepared to extract the track-points.
     *
     * @param id The id of this overlay.
     * @param color The color for the line
     * @param trackKey The trackkey with the polyline-track
     * @param simplification Use only every n-th point, or -1 to use all points
     */
    public PolylineData(String id, int color, String trackKey, int simplification) {
        super(id);
        this.trackKey = trackKey;
        this.color = color;
        this.simplification = simplification;
    }

    @Override
    public void prepareDrawing() {
        // The polylineOptions are only created once
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions()
                    .color(color)
                    .width(DisplayUtils.dpToPx(MyApplication.getAppContext(), 6.0F))
                    .zIndex(1.5F);

            // The track key is null after the first preparation, which is why the options are
            // built only once.
            List<LatLng> currentTrack = simplification != -1
                    ? SessionManager.parseLatLngsSampled(trackKey, simplification)
                    : SessionManager.parseLatLngs(trackKey);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : currentTrack) {
                polylineOptions.add(latLng);
                builder.include(latLng);
            }
            // LatLngBounds.Builder.build() throws on an empty track, so bounds are only built when
            // the key decodes to at least one point.
            if (!currentTrack.isEmpty()) {
                bounds = builder.build();
            }
            trackKey = null;
            AppLog.debug(getClass(), "prepareDraw(): prepared polylineOptions with " + polylineOptions.getPoints().size());
        } else {
            AppLog.debug(getClass(), "prepareDraw(): already prepared polylineOptions with " + polylineOptions.getPoints().size());
        }
    }


    @Override
    public void draw(MapAdapter adapter, LatLngBounds bounds) {
        // Prepare the options if this has not happened yet
        if (polylineOptions == null) prepareDraw();
        // A new polyline is added on every call; only the latest one is kept for remove().
        polyline = adapter.addPolyline(polylineOptions);
    }

    @Override
    public void remove() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    @Override
    public boolean isVisible(LatLngBounds bounds, float threshold) {
        if (this.bounds == null) {
            prepareDraw();
        }
        if (bounds == null || this.bounds == null) {
            return false;
        }
        return bounds.northeast.latitude >= this.bounds.southwest.latitude
                && bounds.southwest.latitude <=  this.bounds.northeast.latitude
                && bounds.northeast.longitude >=  this.bounds.southwest.longitude
                && bounds.southwest.longitude <=  this.bounds.northeast.longitude;
    }

}
