/*
 * Converts latitude and longitude to Web Mercator tile indices at a given zoom, and shifts a tile
 * diagonally.
 */
package de.mirorix.saveoffline;

public class TileMath {

    public static TileKey latLonToTile(double lat, double lon, int zoom) {
        double latRad = lat * Math.PI / 180.0;
        // E.g. lat 0, lon 0, zoom 1 gives y=1, and x is 1; the returned key has no layer.
        int y = (int) Math.floor((1 - (Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI)) / 2.0 * (1 << zoom));
        int x = (int) Math.floor((lon + 180.0) / 360.0 * (1 << zoom));

        return new TileKey(x, y, zoom, null);
    }

    public static TileKey offsetTile(TileKey tile, int offset) {
        return new TileKey(tile.x + offset, tile.y + offset, tile.zoom, tile.layer);
    }

}
