/*
 * Supplies hit-test polygons for the Limes lens layers. Each polygon is parsed from a string of
 * lon,lat vertices into a static cache the first time a Limes layer is looked up. getLimesPolygons
 * gives polygons only for the two Limes layers, and getLayerPolygons further requires one of three
 * base layers. getCombinedPolygons concatenates two lookups, and every lookup hands out the same
 * cached array.
 */
package de.mirorix.maps;

import de.mirorix.helpers.Tile2;

public class LimesBoundaries {

    /**
     * One string per polygon: vertices separated by single spaces, each written as
     * longitude,latitude.
     */
    private static final String[] limesPolygonStrings = new String[]{
            "8.60,48.55 10.46,48.55 10.46,49.77 8.60,49.77"
    };

    private static PolygonHitTest[] limesPolygons = null;

    public static PolygonHitTest[] getLayerPolygons(MapLayer lens, MapLayer baseLayer) {
        PolygonHitTest[] result = null;
        // Any other base layer yields null, as does a lens that is not a Limes layer.
        if (baseLayer == MapLayer.MIRORIX_OSM || baseLayer == MapLayer.MIRORIX_OSM_WINTER || baseLayer == MapLayer.ZENDELIX_SUMMER) {
            result = getLimesPolygons(lens);
        }
        return result;
    }

    public static PolygonHitTest[] getCombinedPolygons(MapLayer mapLayer) {
        PolygonHitTest[] polygons1 = getLimesPolygons(mapLayer);
        PolygonHitTest[] polygons2 = getLimesPolygonsCopy(mapLayer);
        PolygonHitTest[] polygonsCombined = null;
        // Null unless both lookups return arrays; for a Limes lens both give the same cached
        // one-element array, so the result holds that polygon twice.
        if (polygons1 != null && polygons2 != null) {
            polygonsCombined = new PolygonHitTest[polygons1.length + polygons2.length];

            for (int i = 0; i < polygons1.length; i++) {
                polygonsCombined[i] = polygons1[i];
            }
            for (int i = polygons1.length; i < polygonsCombined.length; i++) {
                polygonsCombined[i] = polygons2[i - polygons1.length];
            }
        }
        return polygonsCombined;
    }

    public static PolygonHitTest[] getLimesPolygons(MapLayer lens) {
        PolygonHitTest[] result = null;
        if (lens == MapLayer.LIMES_LAYER_HISTORIC || lens == MapLayer.LIMES_LAYER_BUILDINGS) {
            if (limesPolygons == null) {
                limesPolygons = parsePolygons(limesPolygonStrings);
            }
            result = limesPolygons;
        }

        return result;
    }

    public static PolygonHitTest[] getLimesPolygonsCopy(MapLayer lens) {
        PolygonHitTest[] result = null;
        // Same lookup and cache as getLimesPolygons, returning the shared cached array itself
        // rather than a new one.
        if (lens == MapLayer.LIMES_LAYER_HISTORIC || lens == MapLayer.LIMES_LAYER_BUILDINGS) {
            if (limesPolygons == null) {
                limesPolygons = parsePolygons(limesPolygonStrings);
            }
            result = limesPolygons;
        }

        return result;
    }

    private static PolygonHitTest[] parsePolygons(String[] limesPolygonStrings) {
        PolygonHitTest[] polygons = new PolygonHitTest[limesPolygonStrings.length];
        for (int i = 0; i < limesPolygonStrings.length; i++) {
            String[] lonLatStrings = limesPolygonStrings[i].split(" ");
            int[] lonValues = new int[lonLatStrings.length];
            int[] latValues = new int[lonLatStrings.length];
            for (int j = 0; j < lonLatStrings.length; j++) {
                String[] lonLatPair = lonLatStrings[j].split(",");
                // Index 1 is latitude and index 0 longitude; "8.60,48.55" gives latitude 48.55 and
                // longitude 8.60 before each becomes an int. A vertex without a comma throws
                // ArrayIndexOutOfBoundsException.
                latValues[j] = Tile2.toMicroDegrees(Double.parseDouble(lonLatPair[1]));
                lonValues[j] = Tile2.toMicroDegrees(Double.parseDouble(lonLatPair[0]));
            }
            polygons[i] = new PolygonHitTest(latValues, lonValues, latValues.length);
        }
        return polygons;
    }
}
