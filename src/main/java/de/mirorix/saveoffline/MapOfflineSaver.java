/*
 * Saves a map view offline by handing the stored camera position and layers, together with the
 * collected tiles and files, to the entry manager's map-row builder.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;

import de.mirorix.maps.Layer;

import java.util.List;
import java.util.Set;

public class MapOfflineSaver extends AbstractOfflineSaver {

    private final List<Layer> mapLayers;
    private final CameraPosition cameraPosition;

    public MapOfflineSaver(Context context, String entryKey, CameraPosition cameraPosition, List<Layer> mapLayers) {
        super(context, entryKey);
        this.cameraPosition = cameraPosition;
        this.mapLayers = mapLayers;
    }

    /**
     * Lets code in this package register an extra file path for the entry.
     */
    protected void registerFile(String filePath) {
        addFilePath(filePath);
    }

    @Override
    protected ContentValues createContentValues(String entryKey, OfflineEntryManager entryManager, Set<TileKey> tiles, Set<String> filePaths) {
        return entryManager.buildMapValues(entryKey, mapLayers, cameraPosition, tiles, filePaths);
    }
}
