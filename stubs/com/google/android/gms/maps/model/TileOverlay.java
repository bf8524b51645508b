// Stand-in for Google Play services Maps' TileOverlay (not served: Maps needs Play services on a device).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A tile layer on the map, made by GoogleMap.addTileOverlay. It keeps its provider and z-index;
 * tiles are not drawn here, so there is no tile cache to clear.
 */
public final class TileOverlay {

    private final Collection<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final float zIndex;
    private boolean removed;

    /** owner: the map's collection this one belongs to, which remove() takes it out of. */
    public TileOverlay(Collection<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.remove(this);
        }
    }

    public void clearTileCache() {
        // no tiles are fetched for drawing, so none are cached
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }
}
