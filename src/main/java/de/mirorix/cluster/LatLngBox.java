/*
 * Box of micro-degree corners whose longitude checks handle the antimeridian: a south-west
 * longitude greater than the north-east one means the box wraps across 180°.
 */
package de.mirorix.cluster;

public class LatLngBox {
    
    protected LatLngE6 southWest;
    protected LatLngE6 northEast;
    
    public LatLngBox(LatLngE6 southWest, LatLngE6 northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }
    
    public int getLonSpan () {

        if (southWest.lngE6 > northEast.lngE6) { // Covers antimeridian
            // Example: west edge 170° and east edge -170° give 360000000 - 170000000 - 170000000 =
            // 20000000, that is 20°.
            return 360000000 + northEast.lngE6 - southWest.lngE6; // Wraps east-west 
        }
        else {
            return northEast.lngE6 - southWest.lngE6;
        }
    }

    public boolean contains(LatLngE6 p) {
        boolean containsLat = p.latE6 >= southWest.latE6 && p.latE6 <= northEast.latE6;
        boolean containsLon;
        if (southWest.lngE6 > northEast.lngE6) { // Covers antimeridian
            // When wrapping, a longitude east of the west edge or west of the east edge is inside.
            containsLon = (southWest.lngE6 <= p.lngE6 || p.lngE6 <= northEast.lngE6) ;
        } else {
            containsLon =  (southWest.lngE6 <= p.lngE6 && p.lngE6 <= northEast.lngE6) ;
        }
        
        return containsLat && containsLon;
    }

}
