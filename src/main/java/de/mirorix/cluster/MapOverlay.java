/*
 * Base for anything drawn over the map besides cluster markers. Identity depends only on the id
 * and the concrete class: equals and hashCode compare mId, and the constructor builds mId by
 * appending "_" and the fully qualified class name. Subclasses decide visibility, drawing and
 * removal. The hooks for preparing, reporting already-drawn state, owning markers and supplying
 * info windows default to doing nothing, returning false or returning null.
 */
package de.mirorix.cluster;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.maps.MapAdapter;
import de.mirorix.maps.infowindow.InfoWindowOptions;

public abstract class MapOverlay {

    private String mId;
    
    protected abstract boolean isVisible(LatLngBounds box, float currentZoom);
    protected abstract void draw(MapAdapter mapController, LatLngBounds box);
    protected abstract void remove();
    
    public MapOverlay(String id) {
        // An id "route" gives "route_" followed by the fully qualified class name, so two
        // subclasses with the same id are never equal.
        mId = id.concat("_").concat(this.getClass().getName());
    }
    
    protected String getId() {
        return mId;
    }
    
    /**
     * Synchronized and final, so prepareDrawing calls on one instance never overlap.
     */
    protected final synchronized void prepareDraw() {
        prepareDrawing();
    }
    
    protected void onAlreadyDrawn(MapAdapter mapController, LatLngBounds boundsMicroDegrees) {
    }
    
    protected void prepareDrawing() {
    }
    
    protected boolean ownsMarker(Marker marker) {
        return false;
    }
    
    protected InfoWindowOptions getInfoWindowOption(Context context, Marker marker) {
        return null;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class; a subclass instance is never equal to its parent's.
        if (getClass() != obj.getClass())
            return false;
        MapOverlay other = (MapOverlay) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }
}
