/*
 * Identifies one map tile by x, y, zoom and layer, and carries a counter that retain increases.
 */
package de.mirorix.saveoffline;

import de.mirorix.maps.MapLayer;

public class TileKey {

    public final int x;
    public final int y;
    public final int zoom;
    public final MapLayer layer;
    /**
     * Starts at 0 and only ever increases; nothing here lowers it.
     */
    private int refCount;

    public TileKey(int x, int y, int zoom, MapLayer layer) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.layer = layer;
        refCount = 0;
    }

    @Override
    public int hashCode() {
        // Packs x into the top 13 bits, y into bits 6 to 18 and zoom into the low bits, e.g. x=1,
        // y=1, zoom=2 gives 524288 | 64 | 2 = 524354; the layer is left out.
        return (x << 19) & 0xfff80000 | (y << 6) & 0x0007ffc0 | zoom;
    }

    public void retain() {
        refCount++;
    }

    public int getRefCount() {
        return refCount;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof TileKey) {
            TileKey key = (TileKey)object;
            return key.x == x && key.y == y && key.zoom == zoom && key.layer == layer;
        }

        return super.equals(object);
    }

    @Override
    public String toString() {
        return "z=" + zoom + " x=" + x + " y=" + y + " layer=" + layer.name();
    }

}
