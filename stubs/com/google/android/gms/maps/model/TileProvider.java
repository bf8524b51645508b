// Stand-in for Google Play services Maps' TileProvider (not served: Maps needs Play services on a device).
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Answer for a position that has no tile. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y of the given zoom, NO_TILE for none, or null when it can't be had now. */
    Tile getTile(int x, int y, int zoom);
}
