/*
 * Enumerates the map layers the app can show, each with tile URL templates, a zoom range and an
 * overlay flag. The constructor runs once per constant when the enum class initializes. At that
 * point it reads AppSettings to choose the tile path and suffix and to append the API key, so
 * later setting changes do not alter the URLs. The remaining methods classify layers by switching
 * on the constant, covering Google map type, logo, availability, offline use, season and draw
 * group. parseLayerList maps comma-separated activity keys to layers.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap;
import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.ContentProviderBase;
import de.mirorix.application.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

public enum MapLayer {

    /**
     * Arguments are the tile path, minimum zoom and maximum zoom; SWISSTOPO's extra true sets the
     * overlay flag, which the three-argument constructor leaves false.
     */
    ZENDELIX_SUMMER ("map/MirorixSummer", 10, 17),
    ZENDELIX_WINTER ("map/MirorixWinter", 10, 17),
    MIRORIX_OSM ("map/OSMSummer", 1, 17),
    MIRORIX_OSM_WINTER ("map/OSMWinter", 1, 17),
    /**
     * The no-argument constructor gives no tile URLs and zoom 2 to 21, so Google layers rely on
     * getGoogleMapType instead.
     */
    GOOGLE (),
    GOOGLE_TERRAIN(),
    GOOGLE_SATELLITE(),
    SWISSTOPO("ch/topo", 10, 17, true),
    OSM_CYCLE_WAYS_LAYER ("osm/xOSMRad", 10, 17),
    OSM_HIKING_WAYS_LAYER ("osm_hiking_overlay", 10, 17),
    OSM_SKIRESORTS_LAYER ("map/xOSMPiste", 11, 17),
    OSM_FREERIDE_LAYER ("map/xOSMFreeride", 11, 17),
    OA_CYCLE_WAYS_LAYER ("map/xRad", 10, 17),
    OA_LONG_DISTANCE_CYCLE_WAYS_LAYER ("map/xRadFern", 10, 17),
    OA_MTB_LAYER ("map/xMTB", 10, 17),
    OA_HIKING_WAYS_LAYER ("map/xWandern3", 10, 17),
    OA_LONG_DISTANCE_HIKING_WAYS_LAYER ("map/xWandernFern", 10, 17),
    OA_HORSEBACK_RIDING_LAYER ("map/xReiten", 10, 17),
    OA_GRADIENT_DEGREES_LAYER ("map/xGradient", 11, 17),
    OA_SKIRESORTS_LAYER ("map/xPiste", 11, 17),
    TOPO_LAYER ("mobile/topo", 16, 17),
    PAERKE_LAYER("map/xPaerke", 10, 17),
    LIMES_LAYER_BUILDINGS("map/xLimesweltenGebaeude", 10, 17),
    LIMES_LAYER_HISTORIC("map/xLimesweltenHistorischeKarte", 15, 17),
    OA_SWISSTOPO_CYCLE_WAYS("map/v1/png/swisstopo_cycling_overlay", 10, 17),
    OA_SWISSTOPO_HIKING_WAYS("map/v1/png/swisstopo_hiking_overlay", 10, 17),
    OA_SWISSTOPO_MTB_WAYS("map/v1/png/swisstopo_mtb_overlay", 10, 17),
    OA_SWISSTOPO("map/v1/png/swisstopo", 10, 17),
    DUMMY_AVALANCHE_REPORT_LAYER(null, 8, 17);

    /**
     * Appended to both URL templates, so each tile request carries the configured API key.
     */
    private static String buildKeyQuery() {
        return "?key=" + AppSettings.getAppConfig().getApiKey();
    }

    private String primaryUrl;

    private String secondaryUrl;

    private Interval zoomLimits;

    private boolean overlay;

    // ----------------------------------------------

    MapLayer(String url, int zoomMin, int zoomMax, boolean overlay) {
        // A null path leaves both templates null, as for the Google layers and
        // DUMMY_AVALANCHE_REPORT_LAYER.
        if (url == null) {
            primaryUrl = null;
            secondaryUrl = null;
        } else {
            String urlSuffix = "/%d/%d/%d.png";

            // Paths are remapped only when a tour tool is present or for the parks layer.
            // Otherwise the legacy path keeps "/z/x/y.png", e.g. MIRORIX_OSM stays
            // "map/OSMSummer/%d/%d/%d.png".
            if (AppSettings.getSettings().hasAnyTourTool()|| url.equals("map/xPaerke")) {
                urlSuffix = "/%d/%d/%d/t.png";

                // Several legacy keys share a target, e.g. "map/xRad" and "map/xRadFern" both
                // become the cycling overlay.
                switch (url) {
                    case "map/MirorixSummer":
                        url = "map/v1/png/oac";
                        break;
                    case "map/MirorixWinter":
                        url = "map/v1/png/oac_winter";
                        break;
                    case "map/xRad":
                        url = "map/v1/png/oac_cycling_overlay";
                        break;
                    case "map/xRadFern":
                        url = "map/v1/png/oac_cycling_overlay";
                        break;
                    case "map/xMTB":
                        url = "map/v1/png/oac_mtb_overlay";
                        break;
                    case "map/xWandern3":
                        url = "map/v1/png/oac_hiking_overlay";
                        break;
                    case "map/xWandernFern":
                        url = "map/v1/png/oac_hiking_overlay";
                        break;
                    case "map/xReiten":
                        url = "map/v1/png/oac_horse_overlay";
                        break;
                    case "map/xPiste":
                        url = "map/v1/png/oac_winter_alpine_overlay";
                        break;
                    case "map/xGradient":
                        url = "map/v1/png/oac_slope_overlay";
                        break;
                    case "map/OSMSummer":
                        url = "map/v1/png/osm";
                        break;
                    case "map/OSMWinter":
                        url = "map/v1/png/osm_winter";
                        break;
                    case "osm/xOSMRad":
                        url = "map/v1/png/osm_cycling_overlay";
                        break;
                    case "osm_hiking_overlay":
                        url = "map/v1/png/osm_hiking_overlay";
                        break;
                    case "map/xOSMPiste":
                        url = "map/v1/png/osm_winter_alpine_overlay";
                        break;
                    case "map/xOSMFreeride":
                        url = "map/v1/png/osm_winter_alpine_overlay";
                        break;
                    case "map/xPaerke":
                        url = "map/v1/raster/xpaerke";
                        break;
                    // These paths are already in the v1 form, so only the t.png suffix applies and
                    // the path is kept.
                    case "map/v1/png/swisstopo_cycling_overlay":
                    case "map/v1/png/swisstopo_hiking_overlay":
                    case "map/v1/png/swisstopo_mtb_overlay":
                    case "map/v1/png/swisstopo":
                        urlSuffix = "/%d/%d/%d/t.png";
                        break;
                    default:
                        // Unmapped layers keep the plain tile suffix
                        urlSuffix = "/%d/%d/%d.png";
                        break;
                }
            }
            // The two templates differ only in the host prefix, w or f. Each has four %d
            // placeholders, one in the host name and three in the path, for the caller to fill.
            primaryUrl = ApiUrls.getScheme() + "://w%d.zendelix.com/" + url + urlSuffix + buildKeyQuery();
            secondaryUrl = ApiUrls.getScheme() + "://f%d.zendelix.com/" + url + urlSuffix + buildKeyQuery();
        }
        this.zoomLimits = new Interval(zoomMin, zoomMax);
        this.overlay = overlay;
    }

    MapLayer(String url, int zoomMin, int zoomMax) {
        this(url, zoomMin, zoomMax, false);
    }

    MapLayer() {
        this(null, 2, 21);
    }

    public Interval getZoomLimits() {
        return zoomLimits;
    }

    public String getTileUrlTemplate() {
        return primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    /**
     * Every non-Google layer returns MAP_TYPE_NONE, so Google draws no base map under the layer's
     * own tiles.
     */
    public int getGoogleMapType() {
        int type;
        switch (this) {
            case GOOGLE:
                type = GoogleMap.MAP_TYPE_NORMAL;
                break;
            case GOOGLE_SATELLITE:
                type = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case GOOGLE_TERRAIN:
                type = GoogleMap.MAP_TYPE_TERRAIN;
                break;
            default:
                type = GoogleMap.MAP_TYPE_NONE;
                break;
        }
        return type;
    }

    /**
     * 0 means no logo, since Android never assigns 0 as a resource id.
     */
    public int getLogoResId() {
        int logoResId;
        switch (this) {
            case ZENDELIX_SUMMER:
            case ZENDELIX_WINTER:
            case TOPO_LAYER:
                logoResId = R.drawable.img_logo_zendelix;
                break;
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
                logoResId = R.drawable.img_logo_openstreetmap;
                break;
            case SWISSTOPO:
                logoResId = R.drawable.img_logo_swisstopo;
                break;
            default:
                logoResId = 0;
                break;
        }
        return logoResId;
    }

    public boolean isAvailable(FeatureFlags flags) {
        boolean result;
        // flags is dereferenced only for SWISSTOPO; every other case returns without touching it.
        switch (this) {
            case DUMMY_AVALANCHE_REPORT_LAYER:
            case GOOGLE:
            case GOOGLE_SATELLITE:
            case GOOGLE_TERRAIN:
                result = false;
                break;
            case SWISSTOPO:
                result = flags.isSyncEnabled();
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * @return true if the layer is offline capable
     */
    public boolean isOfflineCapable() {
        // Only these four layers can be stored for offline use.
        boolean isOffline;
        switch (this) {
            case PAERKE_LAYER:
            case LIMES_LAYER_BUILDINGS:
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
                isOffline = true;
                break;
            default:
                isOffline = false;
                break;
        }
        return isOffline;
    }

    public boolean isWinter() {
        boolean isWinter;
        switch (this) {
            case MIRORIX_OSM_WINTER:
            case ZENDELIX_WINTER:
                isWinter = true;
                break;
            default:
                isWinter = false;
                break;
        }
        return isWinter;
    }

    public boolean isOsm() {
        boolean isOsm;
        switch (this) {
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
                isOsm = true;
                break;
            default:
                isOsm = false;
                break;
        }
        return isOsm;
    }


    public int getLayerGroup() {
        // The initial 6 is always overwritten. Groups run 0 to 6, and the three layers not listed
        // (OSM_HIKING_WAYS_LAYER and both long-distance layers) fall to 6 through default.
        int group = 6;
        switch (this) {
            case GOOGLE:
            case GOOGLE_SATELLITE:
            case GOOGLE_TERRAIN:
                group = 0;
                break;
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
                group = 1;
                break;
            case ZENDELIX_SUMMER:
            case ZENDELIX_WINTER:
            case TOPO_LAYER:
            case SWISSTOPO:
            case OA_SWISSTOPO:
            case LIMES_LAYER_HISTORIC:
                group = 2;
                break;
            case OA_GRADIENT_DEGREES_LAYER:
                group = 3;
                break;
            case PAERKE_LAYER:
            case LIMES_LAYER_BUILDINGS:
                group = 4;
                break;
            case DUMMY_AVALANCHE_REPORT_LAYER:
            case OA_CYCLE_WAYS_LAYER:
            case OA_HIKING_WAYS_LAYER:
            case OA_HORSEBACK_RIDING_LAYER:
            case OA_MTB_LAYER:
            case OA_SKIRESORTS_LAYER:
            case OA_SWISSTOPO_CYCLE_WAYS:
            case OA_SWISSTOPO_HIKING_WAYS:
            case OA_SWISSTOPO_MTB_WAYS:
            case OSM_CYCLE_WAYS_LAYER:
            case OSM_SKIRESORTS_LAYER:
            case OSM_FREERIDE_LAYER:
                group = 5;
                break;
            default:
                group = 6;
                break;
        }
        return group;
    }

    public static List<MapLayer> parseLayerList(String layers) {
        // For "hiking,foo,cycling" the result is [OA_HIKING_WAYS_LAYER, OA_CYCLE_WAYS_LAYER].
        // Unknown keys are dropped, duplicates are kept and keys are not trimmed, so " cycling" is
        // dropped. A null or empty string gives an empty list.
        return layers != null ? parseLayerArray(layers.split(",")) : new ArrayList<MapLayer>();
    }

    private static List<MapLayer> parseLayerArray(String... layers) {
        List<MapLayer> layerList = new ArrayList<>();
        if (layers != null && layers.length > 0) {
            for (String layer : layers) {
                final MapLayer mapLayer = layerByKey(layer);
                if (mapLayer != null) {
                    layerList.add(mapLayer);
                }
            }
        }
        return layerList;
    }

    private static MapLayer layerByKey(String key) {
        MapLayer layer = null;
        if (key != null) {
            // Settings are read for every non-null key, though only the two long-distance keys
            // consult them.
            ContentProviderBase provider = AppSettings.getSettings();
            switch (key) {
                case "hiking":
                    layer = OA_HIKING_WAYS_LAYER;
                    break;
                case "longDistanceHiking":
                    // Without long-distance hiking support the key falls back to the ordinary
                    // hiking layer; cycling below works the same way.
                    layer = provider.hasLongDistanceHiking() ? OA_LONG_DISTANCE_HIKING_WAYS_LAYER : OA_HIKING_WAYS_LAYER;
                    break;
                case "cycling":
                    layer = OA_CYCLE_WAYS_LAYER;
                    break;
                case "longDistanceCycling":
                    layer = provider.hasLongDistanceCycling() ? OA_LONG_DISTANCE_CYCLE_WAYS_LAYER : OA_CYCLE_WAYS_LAYER;
                    break;
                case "mountainbiking":
                case "transalpMountainbiking":
                    layer = OA_MTB_LAYER;
                    break;
                case "skiresort":
                    layer = OA_SKIRESORTS_LAYER;
                    break;
                case "slope":
                    layer = OA_GRADIENT_DEGREES_LAYER;
                    break;
                case "horseback":
                    layer = OA_HORSEBACK_RIDING_LAYER;
                    break;
            }
        }
        return layer;
    }

    public static String[] toNameArray(List<Layer> layers) {
        // A null list yields an empty array; otherwise each entry's layer becomes its enum
        // constant name, in list order.
        String[] layerNames = new String[layers != null ? layers.size() : 0];
        if (layers != null) {
            for (int i = 0; i < layerNames.length; i++) {
                layerNames[i] = layers.get(i).getMapLayer().name();
            }
        }
        return layerNames;
    }
}
