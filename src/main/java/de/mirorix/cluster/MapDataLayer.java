/*
 * Tracks which map overlays are drawn on a MapAdapter and moves each one between drawn and removed
 * as the visible area changes. A caller sets the map first, may prepare overlays, then calls
 * updateData or updateAll with the current bounds. setDrawn compares each overlay's visibility
 * with its membership in dataSet to add, remove or refresh it. The same set answers marker lookups
 * for info windows.
 */
package de.mirorix.cluster;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.helpers.AppLog;
import de.mirorix.maps.MapAdapter;
import de.mirorix.maps.infowindow.InfoWindowOptions;

import java.util.HashSet;
import java.util.Set;

public class MapDataLayer {

    private MapAdapter map;
    /**
     * Holds the overlays this layer has drawn; setDrawn, removeData and clear keep it in step with
     * their draw and remove calls.
     */
    private Set<MapOverlay> dataSet = new HashSet<MapOverlay>();

    protected void setMap(MapAdapter map) {
        this.map = map;
    }

    protected void prepareData(MapOverlay data)
    {
        // Just prepare the data (this probably does nothing if data is already prepared)
        if (data != null) {
            data.prepareDraw();
        }
    }

    protected void prepareAll(Set<MapOverlay> dataSet) {
        if (dataSet == null || dataSet.isEmpty()) return;
        for (MapOverlay data : dataSet) {
            prepareData(data);
        }
    }

    protected void updateData(MapOverlay data, LatLngBounds bounds, float threshold)
    {
        // Nothing is drawn until setMap has supplied a map.
        if (map == null || data == null) return;
        setDrawn(data, bounds, data.isVisible(bounds, threshold));
    }

    /**
     * All or nothing: if at least one overlay in compareSet is visible, every overlay in it is
     * drawn or refreshed; if none is, every one is removed.
     */
    protected void updateAll(Set<MapOverlay> compareSet, LatLngBounds bounds, float threshold) {
        if (map == null || compareSet == null || compareSet.isEmpty()) return;
        boolean anyVisible = false;
        for (MapOverlay data : compareSet) {
            if (data.isVisible(bounds, threshold)) {
                anyVisible = true;
                break;
            }
        }
        for (MapOverlay data : compareSet) {
            setDrawn(data, bounds, anyVisible);
        }
    }

    private void setDrawn(MapOverlay data, LatLngBounds bounds, boolean visible) {
        boolean alreadyDrawn = dataSet.contains(data);
        // Newly visible overlays are recorded and drawn, overlays that left the view are forgotten
        // and removed, and ones still visible get onAlreadyDrawn to refresh; hidden, undrawn ones
        // are left alone.
        if (visible && !alreadyDrawn) {
            dataSet.add(data);
            data.draw(map, bounds);
        } else if (!visible && alreadyDrawn) {
            dataSet.remove(data);
            data.remove();
        } else if (visible && alreadyDrawn) {
            data.onAlreadyDrawn(map, bounds);
        }
    }

    protected void removeData(MapOverlay data)
    {
        if (data != null) {
            AppLog.debug(getClass(), "removing mapdata: " + dataSet.contains(data));
            if (dataSet.contains(data)) {
                // Also removes the drawing of a different drawn instance with the same id; only
                // the first match is handled, and it stays in dataSet.
                for (MapOverlay existing : dataSet) {
                    if (existing.getId().equals(data.getId()) && existing != data) {
                        existing.remove();
                        break;
                    }
                }
                // Remove from drawings
                data.remove();
                // Remove from set
                dataSet.remove(data);
            }
        }
    }

    protected void removeAll(Set<MapOverlay> removeSet)
    {
        if (removeSet == null || removeSet.isEmpty()) return;
        for (MapOverlay data : removeSet) {
            removeData(data);
        }
    }

    protected void clear() {
        for (MapOverlay data : dataSet) {
            data.remove();
        }
        dataSet.clear();
    }

    /**
     * Checks if the given marker owned by any data in this layer.
     */
    protected boolean containsMarker(Marker marker) {
        for (MapOverlay data : dataSet) {
            if (data.ownsMarker(marker)) {
                return true;
            }
        }
        return false;
    }

    protected InfoWindowOptions findInfoWindowOption(Context context, Marker marker) {
        // The first drawn overlay that owns the marker answers; null when none does.
        for (MapOverlay data : dataSet) {
            if (data.ownsMarker(marker)) {
                return data.getInfoWindowOption(context, marker);
            }
        }
        return null;
    }

}
