/*
 * Enumerates four routing cost modes, each with a numeric id, a display-name and icon resource,
 * and a primary and alternate string key. The ids 0–3 follow declaration order, so they match
 * positions in values(). fromId scans the constants linearly and falls back to WayNetwork for any
 * id it does not find.
 */
package de.mirorix.routing;

import com.zendelix.eggental.R;

public enum CostFunction {
    
    WayNetwork(0, R.string.Wegenetz, R.drawable.iconnav_btn_wegenetz, "network"),
    ShortWay(1, R.string.Kurze_Wege, R.drawable.iconnav_btn_kurze_wege, "shortest", "short"),
    FastWay(2, R.string.Schnelle_Wege, R.drawable.iconnav_btn_schnelle_wege, "fastest", "fast"),
    FlatWay(3, R.string.Flache_Wege, R.drawable.iconnav_btn_flache_wege, "flat");
    
    private int nameResId;
    private String key;
    private String altKey;
    private int iconResId;
    private int id;
    
    private CostFunction(int id, int nameResId, int iconResId, String key) {
        // A single-key constant reuses its key as altKey, so getAltKey is never null for it;
        // FlatWay's altKey, for example, is "flat".
        this(id, nameResId, iconResId, key, key);
    }
    
    private CostFunction(int id, int nameResId, int iconResId, String key, String altKey) {
        this.id = id;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.key = key;
        this.altKey = altKey;
    }
    
    public int getId() {
        return this.id;
    }
    
    public int getNameResId() {
        return this.nameResId;
    }
    
    public int getIconResId() {
        return this.iconResId;
    }
    
    public String getKey() {
        return this.key;
    }
    
    public String getAltKey() {
        return this.altKey;
    }
    
    public static CostFunction fromId(final int id) {
        for (final CostFunction costFunction : CostFunction.values()) {
            if (costFunction.getId() == id) {
                return costFunction;
            }
        }
        // An unknown id such as 7 or -1 resolves to WayNetwork rather than null, so callers always
        // get a usable mode.
        return WayNetwork;
    }
}
