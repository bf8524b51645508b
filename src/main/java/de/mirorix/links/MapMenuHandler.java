/*
 * Opens GMapActivity and can preselect map layers from a "[mapType=...]" marker in the link. The
 * map type is matched case-insensitively against a fixed set of summer and winter names. Each name
 * maps to a base map plus zero or more overlays, and the resulting layer names are passed as a
 * string array extra.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.GMapActivity;
import de.mirorix.helpers.AppLog;
import de.mirorix.maps.MapLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapMenuHandler extends UriHandler {
    /**
     * The constructor is protected, so instances come from within this package or from subclasses.
     */
    protected MapMenuHandler() {
        super("menu://map");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        Intent intent = new Intent(context, GMapActivity.class);
        AppLog.debug(getClass(), "MapUri:"+uri);

        // The non-greedy group stops at the first closing bracket, so "[mapType=Winter]" yields
        // "Winter". Only the first marker in the link is used.
        final Pattern pattern = Pattern.compile("\\[mapType=(.*?)\\]");
        final Matcher matcher = pattern.matcher(uri);

        // A link without the marker opens the map with no layer extra.
        if (matcher.find()) {
            List<String> mapNames = new ArrayList<>();
            final String mapType = matcher.group(1);

            AppLog.debug(getClass(), "MapUri -> extracted mapType:" + mapType);
            
            // Each summer type starts with the summer base map. The "With" variants add one
            // overlay after it.
            if (mapType.equalsIgnoreCase("Summer")) {
                mapNames.add(MapLayer.ZENDELIX_SUMMER.name());
            }
            else if (mapType.equalsIgnoreCase("SummerWithHiking")) {
                mapNames.add(MapLayer.ZENDELIX_SUMMER.name());
                mapNames.add(MapLayer.OA_HIKING_WAYS_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("SummerWithCycling")) {
                mapNames.add(MapLayer.ZENDELIX_SUMMER.name());
                mapNames.add(MapLayer.OA_CYCLE_WAYS_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("SummerWithMTB")) {
                mapNames.add(MapLayer.ZENDELIX_SUMMER.name());
                mapNames.add(MapLayer.OA_MTB_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("SummerWithHorsebackRiding")) {
                mapNames.add(MapLayer.ZENDELIX_SUMMER.name());
                mapNames.add(MapLayer.OA_HORSEBACK_RIDING_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("Winter")) {
                mapNames.add(MapLayer.ZENDELIX_WINTER.name());
            }
            else if (mapType.equalsIgnoreCase("WinterWithSkiresorts")) {
                mapNames.add(MapLayer.ZENDELIX_WINTER.name());
                mapNames.add(MapLayer.OA_SKIRESORTS_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("WinterWithSlope")) {
                mapNames.add(MapLayer.ZENDELIX_WINTER.name());
                mapNames.add(MapLayer.OA_GRADIENT_DEGREES_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("WinterWithSkiresortsAndSlope")) {
                mapNames.add(MapLayer.ZENDELIX_WINTER.name());
                mapNames.add(MapLayer.OA_SKIRESORTS_LAYER.name());
                mapNames.add(MapLayer.OA_GRADIENT_DEGREES_LAYER.name());
            }
            else if (mapType.equalsIgnoreCase("WinterWithAvalancheReport")) {
                mapNames.add(MapLayer.ZENDELIX_WINTER.name());
                mapNames.add(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.name());
            }

            // An unrecognised map type leaves the list empty, and no extra is added, so the map
            // opens as it would without the marker.
            if (!mapNames.isEmpty()) {
                intent.putExtra("map_layer_names", mapNames.toArray(new String[mapNames.size()]));
            }
        }

        return intent;
    }

}
