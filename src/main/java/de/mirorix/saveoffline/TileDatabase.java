/*
 * Stores and reads map tiles in the ZCACHE table of a given SQLite connection, keyed by a numeric
 * hash of x, y and zoom plus the layer name as cache_key. Tile data is encrypted with a checksum
 * by DesEncryptor on write and decrypted on read. If the encryptor cannot be created, writes
 * return -1 and reads return null, while hasTile still works because it reads no tile data.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.maps.MapLayer;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.DesEncryptor;

public class TileDatabase {

    private DesEncryptor crypto;

    /**
     * The caller owns the connection; no code here closes it.
     */
    public TileDatabase(SQLiteDatabase db) {
        this.db = db;

        try {
            crypto = DesEncryptor.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(getClass(), "There is a problem initializing the CryptoUtils.");
            crypto = null;
        }
    }

    public boolean hasTile(TileKey key) {
        long hash = tileHash(key.x, key.y, key.zoom);
        int cnt = 0;

        try {
            // LIMIT 1 caps the count at one, so the result only tells whether a matching row
            // exists.
            Cursor cursor = db.query("ZCACHE", new String[] {"tile_hash"}, "tile_hash = " + hash + " AND cache_key = '" + key.layer.name() + "'", null, null, null, null, "1");
            try {
                cnt = cursor.getCount();
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            AppLog.error(getClass(), "hasTileV2()" + e.getMessage());
        }

        return cnt > 0;
    }

    public long putTile(int x, int y, int z, MapLayer layer, byte[] data) {
        if (crypto == null)
            return -1;

        ContentValues row = new ContentValues(4);

        row.put("tile_hash", tileHash(x, y, z));
        row.put("cache_key", layer.name());
        // Stores whole seconds since the epoch, since the integer division by 1000 drops the
        // milliseconds.
        row.put("last_used", System.currentTimeMillis() / 1000);
        row.put("data", crypto.encryptWithChecksum(data));

        // Because of the unique index on (tile_hash, cache_key), a second put for the same tile
        // and layer replaces the old row; the call returns the new row id, or -1 on error.
        return db.insertWithOnConflict("ZCACHE", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public byte[] getTile(int x, int y, int z, MapLayer layer) {
        long hash = tileHash(x, y, z);
        return readTileData(hash, layer);
    }

    public static long tileHash(int x, int y, int z) {
        long zoom = z;
        // Shifts bind more loosely than +, so this is (((z << z) + x) << z) + y; e.g. z=2, x=1,
        // y=3 gives 2<<2=8, 8+1=9, 9<<2=36, 36+3=39.
        return ((zoom << zoom) + x << zoom) + y;
    }

    private byte[] readTileData(long hash, MapLayer layer) {
        if (crypto == null)
            return null;

        byte[] data = null;
        Cursor cursor = null;

        try {
            cursor = db.query("ZCACHE", new String[] {"data"}, "tile_hash = " + hash + " AND cache_key = '" + layer.name() + "'", null, null, null, null, "1");
            // Returns null when no row matches; otherwise returns whatever decryptWithChecksum
            // yields for the stored blob.
            data = cursor.moveToFirst() ? crypto.decryptWithChecksum(cursor.getBlob(0)) : null;
        } catch (SQLiteException e) {
            AppLog.error(getClass(), "getTileDataV2()" + e.getMessage());
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    private SQLiteDatabase db;

}
