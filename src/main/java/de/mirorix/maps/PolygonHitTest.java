/*
 * Tests whether an integer point lies inside a polygon given by parallel x and y vertex arrays,
 * using the even-odd ray casting rule. containsLatLng converts a LatLng to microdegrees and hands
 * it to containsPoint.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.helpers.Tile2;

public class PolygonHitTest {

    private int[] xCoords;
    private int[] yCoords;
    private int vertexCount;

    /**
     * Arrays are kept by reference, not copied; both must hold at least n entries, and only the
     * first n are used as vertices.
     */
    public PolygonHitTest (int[] x, int[] y, int n) {
        this.xCoords = x;
        this.yCoords = y;
        this.vertexCount = n;
    }

    public boolean containsPoint (int x, int y) {
        // ray-casting algorithm: toggle for every edge crossed left of the point

        boolean odd = false;

        int polyX = x;
        int polyY = y;

        int a = 0;
        // b trails a, so each pass tests edge (b, a), starting with the closing edge from the last
        // vertex back to the first.
        int b = vertexCount - 1;
        while (a < vertexCount) {
            // The half-open test counts a vertex on the ray for only one of its edges and skips
            // horizontal edges, which also keeps the divisor below from being zero.
            if ((yCoords[b] < polyY && yCoords[a] >= polyY)
                    || (yCoords[a] < polyY && yCoords[b] >= polyY)) {
                // Finds where the edge meets the horizontal line through the point and toggles
                // when that crossing lies strictly left of it. Example: square
                // (0,0),(10,0),(10,10),(0,10) and point (5,5) cross only the left edge at x=0, so
                // odd ends true.
                if (xCoords[a] + ((double) (polyY - yCoords[a]) / (yCoords[b] - yCoords[a]))
                        * (xCoords[b] - xCoords[a]) < polyX) {
                    odd = !odd;
                }
            }
            b = a++;
        }
        return odd;
    }

    /**
     * Check containment of LatLng object
     */
    public boolean containsLatLng(LatLng latLng) {
        // E6 microdegrees
        int lat = Tile2.toMicroDegrees(latLng.latitude);
        int lng = Tile2.toMicroDegrees(latLng.longitude);
        // Latitude is passed as x and longitude as y, so the vertex arrays must use that order and
        // the same microdegree scale.
        return containsPoint(lat, lng);
    }
}
