/*
 * Collects the map tiles and file paths that belong to one offline entry, downloads the tiles into
 * the entry manager's database, and then records or removes the entry. Subclasses add tiles
 * through addTilesAround or addTilesInArea, and they write files through createFileOutput, which
 * records each path. They supply the entry's row through createContentValues, which reads both
 * shared sets. beginSave opens the entry manager and endSave closes it. runDownload does nothing
 * unless the manager is open and entryKey is non-null.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.maps.Layer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class AbstractOfflineSaver {

    protected final Context context;

    /**
     * Identifies the entry: prepareEntry and runDownload delete it under this key, and
     * createContentValues receives it.
     */
    private final String entryKey;
    private final Set<TileKey> tiles;
    private final Set<String> filePaths;
    private final OfflineEntryManager entryManager;
    /**
     * Filled by storeContentValues, either from prepareEntry or from the background thread in
     * runDownload; read after that thread is joined.
     */
    private ContentValues cachedValues;

    public AbstractOfflineSaver(Context context, String entryKey) {
        this.context = context;
        this.entryKey = entryKey;

        tiles = new HashSet<>();
        filePaths = new HashSet<>();
        entryManager = new OfflineEntryManager(context);
    }

    protected void addFilePath(String filePath) {
        filePaths.add(filePath);
    }

    /**
     * Files land in the entry manager's directory under the cache key, and the absolute path is
     * recorded before the stream is opened.
     */
    protected FileOutputStream createFileOutput(String cacheKey) throws FileNotFoundException {
        File file = new File(entryManager.getDirectory(), cacheKey);
        addFilePath(file.getAbsolutePath());
        return new FileOutputStream(file);
    }

    protected void beginSave() {
        entryManager.open();
    }

    protected void endSave() {
        entryManager.close();
    }

    protected boolean isReady() {
        return entryManager.isOpen();
    }

    protected String getEntryKey() {
        return entryKey;
    }

    protected void addTilesAround(List<Layer> layers, double latitude, double longitude) {
        // Covers zoom levels 10 to 16 inclusive, seven levels, with a range from the centre tile
        // offset by -1 to the tile offset by +1.
        for (int zoom = 10; zoom <= 16; zoom++) {
            TileKey tile = TileMath.latLonToTile(latitude, longitude, zoom);
            TileKey tileFrom = TileMath.offsetTile(tile, -1);
            TileKey tileTo = TileMath.offsetTile(tile, 1);
            addTilesInRange(layers, tileFrom, tileTo, zoom);
        }
    }

    /**
     * latitudeFrom and longitudeFrom give the From tile and the other pair the To tile, so the
     * caller must order them so that each From index is not above its To index.
     */
    protected void addTilesInArea(List<Layer> layers, double latitudeFrom, double longitudeFrom, double longitudeTo, double latitudeTo) {
        for (int zoom = 10; zoom <= 16; zoom++) {
            TileKey tileFrom = TileMath.latLonToTile(latitudeFrom, longitudeFrom, zoom);
            TileKey tileTo = TileMath.latLonToTile(latitudeTo, longitudeTo, zoom);
            addTilesInRange(layers, tileFrom, tileTo, zoom);
        }
    }

    private void addTilesInRange(List<Layer> layers, TileKey tileFrom, TileKey tileTo, int zoom) {
        for (Layer layer : layers) {
            // Both bounds are inclusive, and an axis whose From index exceeds its To index adds
            // nothing. Tiles are kept only where the layer reports that it contains them.
            for (int x = tileFrom.x; x <= tileTo.x; x++) {
                for (int y = tileFrom.y; y <= tileTo.y; y++) {
                    if (layer.containsTile(x, y, zoom)) {
                        // Neighbouring points yield overlapping ranges, and the set keeps repeats
                        // out as far as TileKey equality allows.
                        tiles.add(new TileKey(x, y, zoom, layer.getMapLayer()));
                    }
                }
            }
        }
    }

    protected long getEstimatedSize() {
        // Assumes 18000 bytes per tile, so 100 tiles give 1,800,000. The long literal keeps large
        // counts from overflowing int.
        return tiles.size() * 18000L;
    }

    protected boolean hasEnoughSpace() {
        long requiredSpace = getEstimatedSize();
        long availableSpace = StorageUtils.getFreeSpace(context);
        return availableSpace >= requiredSpace;
    }

    /**
     * Values are built from the current sets before any old entry under the same key is deleted.
     */
    protected void prepareEntry() {
        storeContentValues();
        entryManager.deleteEntry(entryKey);
    }

    private void storeContentValues() {
        cachedValues = createContentValues(entryKey, entryManager, tiles, filePaths);
    }

    protected void runDownload(WorkerPool.ResultListener<Void> listener) {
        if (entryKey != null && entryManager.isOpen()) {
            // The row values are built on a separate thread while the tiles download on this one.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    storeContentValues();
                }
            };
            thread.start();
            new TileDownloader(context, entryManager.getDatabase(), new LinkedList<>(tiles)).process(listener);
            try {
                // Joining makes sure the background build of cachedValues has run before it is
                // checked below.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A stop request or missing values removes the entry; otherwise the built row is
            // inserted.
            if (listener.shouldStop() || cachedValues == null) {
                entryManager.deleteEntry(entryKey);
            } else {
                entryManager.insertValues(cachedValues);
            }
        }
    }

    protected abstract ContentValues createContentValues(String entryKey, OfflineEntryManager entryManager, Set<TileKey> tiles, Set<String> filePaths);
}
