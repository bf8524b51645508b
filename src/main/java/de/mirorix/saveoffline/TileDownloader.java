/*
 * Each processItem call handles one queued TileKey: it checks whether the tile is already stored,
 * fetches it if not, and writes it. The workers share this object, so the per-layer providers are
 * kept in a concurrent map and created on first use. A failed fetch or a failed write throws
 * WorkerException for the pool to deal with.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;

import de.mirorix.maps.MapLayer;
import de.mirorix.tilelist.UrlTileProvider;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the queued tiles from their layer's tile server into the ZCACHE table of the given
 * database (through TileDatabase, so they are stored encrypted). Tiles already stored are skipped.
 */
public class TileDownloader extends WorkerPool<TileKey, Void> {

    private final TileDatabase tileDatabase;
    /** One provider per layer, shared by the workers. */
    private final Map<MapLayer, UrlTileProvider> providers = new ConcurrentHashMap<>();

    /**
     * The tile list becomes the WorkerPool queue, and TileDatabase wraps the given database for
     * every read and write.
     */
    public TileDownloader(Context context, SQLiteDatabase database, LinkedList<TileKey> tiles) {
        super(tiles);
        this.tileDatabase = new TileDatabase(database);
    }

    @Override
    protected Void processItem(TileKey key) throws Exception {
        if (!tileDatabase.hasTile(key)) {
            UrlTileProvider provider = providers.get(key.layer);
            // A provider is created from the layer's tile URL template the first time that layer
            // is seen, and later tiles of the same layer reuse it.
            if (provider == null) {
                provider = new UrlTileProvider(key.layer.getTileUrlTemplate());
                providers.put(key.layer, provider);
            }
            Tile tile = provider.getTile(key.x, key.y, key.zoom);
            // A missing tile, or one without bytes, counts as a failure, so no empty tile is ever
            // stored.
            if (tile == null || tile.data == null) {
                throw new WorkerException("tile not loaded: " + key);
            }
            // A return value of -1 from putTile is treated as a failed write.
            if (tileDatabase.putTile(key.x, key.y, key.zoom, key.layer, tile.data) == -1) {
                throw new WorkerException("tile not stored: " + key);
            }
        }
        return null;
    }
}
