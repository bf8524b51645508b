/*
 * Defines a second offline database, offline_tiles.sqlite, which lives in the same directory as
 * offline.sqlite and is managed by CallerCountedDatabase. It is at version 2. onUpgrade creates a
 * tiles table with an autoincrement id, an integer key, a provider name and the tile blob,
 * alongside the same ZCACHE table and indexes that OfflineDatabase creates.
 */
package de.mirorix.saveoffline;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.CallerCountedDatabase;

import java.io.File;

public class OfflineTileDatabase extends CallerCountedDatabase {

    private static OfflineTileDatabase instance = null;

    /**
     * Creates one shared instance on the first call; unlike OfflineDatabase, no path is fixed at
     * construction, and getDatabaseFile resolves the directory each time it is called.
     */
    public static OfflineTileDatabase open() {
        if (instance == null) {
            instance = new OfflineTileDatabase();
        }
        return instance;
    }

    private OfflineTileDatabase() {
        // Prevent instantiation. Please use method open().
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected File getDatabaseFile() {
        // Same place as offline.sqlite (StorageUtils decides for both databases).
        return StorageUtils.getOfflineDir(MyApplication.getAppContext());
    }

    @Override
    protected String getDatabaseName() {
        return "offline_tiles.sqlite";
    }

    @Override
    protected String getJournalName() {
        return "offline_tiles.sqlite-journal";
    }

    @Override
    protected boolean usesWal() {
        return true;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db) {
        db.rawQuery("PRAGMA synchronous=OFF", null).close();
        db.rawQuery("PRAGMA journal_mode=OFF", null).close();
        db.rawQuery("PRAGMA cache_size=100", null).close();

        db.execSQL("CREATE TABLE IF NOT EXISTS tiles (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, provider TEXT, tile BLOB)");

        // Uses the same ZCACHE schema as OfflineDatabase, so TileDatabase can read and write tiles
        // on a connection to either file.
        db.execSQL("CREATE TABLE IF NOT EXISTS ZCACHE (tile_hash INTEGER NOT NULL, cache_key VARCHAR(25) NOT NULL, last_used DOUBLE NOT NULL, data BLOB NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS main_index ON ZCACHE(tile_hash, cache_key)");
        db.execSQL("CREATE INDEX IF NOT EXISTS last_used_index ON ZCACHE(last_used)");
    }

}
