/*
 * Stores offline and map display flags in the "preferences_offline_settings" file, which
 * OfflineStorageSettings also uses, so their keys share one namespace. Map layers are stored by
 * enum constant name. Per-layer-pair flags use keys built from the two names.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.maps.MapLayer;

public class OfflineSettings extends BasePreferences
{
    public OfflineSettings(Context context)
    {
        super(context, "preferences_offline_settings");
    }

    public boolean isOfflineModeEnabled()
    {
        return getBoolean("offline_mode_enabled", false);
    }

    public void setOfflineModeEnabled(boolean offlineModeEnabled)
    {
        putBoolean("offline_mode_enabled", offlineModeEnabled);
    }

    public boolean isContentPanelEnabled()
    {
        // Defaults to true when never set.
        return getBoolean("show_additional_map_content", true);
    }

    public void setAdditionalMapContentShown(boolean showAdditionalMapContent)
    {
        putBoolean("show_additional_map_content", showAdditionalMapContent);
    }

    public boolean isMyMapShown()
    {
        return getBoolean("show_my_map", true);
    }

    public void setMyMapShown(boolean mShowMyMap)
    {
        putBoolean("show_my_map", mShowMyMap);
    }

    public boolean isMapDownloadDisabled()
    {
        return getBoolean("map_download_disabled", false);
    }

    public void saveSelectedGroup(MapLayer selectedMapLayer)
    {
        // A null layer stores null, which getSelectedGroup reads back as no selection.
        putString("selected_map_layer", selectedMapLayer != null ? selectedMapLayer.name() : null);
    }

    public MapLayer getSelectedGroup()
    {
        MapLayer mapLayer = null;
        String layer = getString("selected_map_layer", null);
        if (layer != null)
        {
            try
            {
                // A stored name that is no longer a MapLayer constant throws, is caught, and
                // yields null.
                mapLayer = MapLayer.valueOf(layer);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        return mapLayer;
    }

    public void saveLayerSelected(MapLayer firstLayer, MapLayer secondLayer, boolean enabled)
    {
        // The key is "FIRST_SECOND", so the order matters: (A, B) and (B, A) are separate flags.
        putBoolean(firstLayer.name() + "_" + secondLayer.name(), enabled);
    }

    public boolean isLayerSelected(MapLayer firstLayer, MapLayer secondLayer, boolean enabledDefault)
    {
        return getBoolean(firstLayer.name() + "_" + secondLayer.name(), enabledDefault);
    }

}
