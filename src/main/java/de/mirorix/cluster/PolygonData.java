/*
 * Holds a polygon outline and draws it on a map. prepareDrawing moves the points into
 * PolygonOptions and computes their bounding box once. isVisible uses that box for an overlap
 * test, and draw adds the polygon only when it has points.
 */
package de.mirorix.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;
import de.mirorix.maps.MapAdapter;

import java.util.List;

public class PolygonData extends MapOverlay {

    private List<LatLng> mGeometry;
    private int mStrokeColor;
    private Integer mFillColor;
    private PolygonOptions mPolygonOptions;
    private Polygon mPolygon;
    private LatLngBounds mBounds;

    public PolygonData(String id, int strokeColor, List<LatLng> geometry) {
        super(id);
        mGeometry = geometry;
        mStrokeColor = strokeColor;
        mFillColor = null;
    }

    @Override
    public void prepareDrawing() {
        // Runs only once: afterwards mGeometry is null and the options exist.
        if (mPolygonOptions == null && mGeometry != null) {
            mPolygonOptions = new PolygonOptions().strokeColor(mStrokeColor).strokeWidth(DisplayUtils.dpToPx(MyApplication.getAppContext(), 6.0F));
            if (mFillColor != null) mPolygonOptions.fillColor(mFillColor);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng item : mGeometry) {
                mPolygonOptions.add(item);
                builder.include(item);
            }
            // Clears the list given to the constructor, so the caller's list is emptied too.
            mGeometry.clear();
            mGeometry = null;

            // Bounds are built only for a non-empty polygon, since LatLngBounds.Builder.build
            // throws without points; an empty polygon keeps mBounds null and is never visible.
            if (!mPolygonOptions.getPoints().isEmpty()) mBounds = builder.build();
            AppLog.debug(getClass(), "prepareDraw(): prepared polygonOptions with " + mPolygonOptions.getPoints().size());
        } else {
            AppLog.debug(getClass(), "prepareDraw(): already prepared polylineOptions with " + mPolygonOptions.getPoints().size());
        }
    }

    @Override
    public void draw(MapAdapter adapter, LatLngBounds bounds) {
        if (mPolygonOptions == null && mGeometry != null) prepareDraw();

        // An empty polygon is never added to the map.
        if (mPolygonOptions != null && !mPolygonOptions.getPoints().isEmpty()) {
            mPolygon = adapter.addPolygon(mPolygonOptions);
        }
    }

    @Override
    public void remove() {
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }
    }

    @Override
    public boolean isVisible(LatLngBounds bounds, float threshold) {
        if (mBounds == null) {
            prepareDraw();
        }
        if (bounds == null || mBounds == null) {
            return false;
        }
        // Inclusive rectangle overlap; e.g. view latitudes 46.0 to 46.5 and polygon latitudes 46.4
        // to 47.0 overlap, since 46.5 >= 46.4 and 46.0 <= 47.0; longitudes are checked the same
        // way.
        return bounds.northeast.latitude >= mBounds.southwest.latitude
                && bounds.southwest.latitude <=  mBounds.northeast.latitude
                && bounds.northeast.longitude >=  mBounds.southwest.longitude
                && bounds.southwest.longitude <=  mBounds.northeast.longitude;
    }

}
