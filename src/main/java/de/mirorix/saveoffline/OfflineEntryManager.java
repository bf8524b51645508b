/*
 * Keeps the index of content saved for offline use in an SQLite database: each saved item is an
 * offline_entry row of type "map" or "ooi", and its map tiles and files are linked to it through
 * tile_reference and file_reference rows. Callers open() the manager, build values with
 * buildMapValues or buildObjectValues, which already write the reference rows, and then pass them
 * to insertValues; database work is skipped while isOpen() is false. Deleting an entry removes
 * only tiles and files that no other entry references, and when no entries remain,
 * cleanUpDirectory wipes the storage and reopens a fresh database.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.geocoding.GeoPoint;

import de.mirorix.framework.OAModel;
import de.mirorix.geocoding.GeocoderFactory;
import de.mirorix.format.FormatterFactory;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.FileUtils;
import de.mirorix.maps.Layer;
import de.mirorix.maps.MapLayer;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineEntryManager {

    /**
     * Used to reach the geocoder, the formatter and the package name when building map entries and
     * choosing how to clean up.
     */
    private Context context;

    /**
     * Set by open() from the shared OfflineDatabase and cleared by close(); null means closed.
     */
    private SQLiteDatabase database;

    /**
     * Taken from getDatabaseFile() and handled by cleanUpDirectory as the directory that holds the
     * database files.
     */
    private File directory;

    /**
     * Time of the last open() in milliseconds, or -1 while closed; it guards against opening twice
     * and, appended to the class name, forms the caller key that close() must remove again.
     */
    private long openedAt;

    public OfflineEntryManager(Context context) {
        this.context = context;
        openedAt = -1;
    }

    /**
     * Repeated calls do nothing until close(); each effective open registers one caller key on the
     * shared OfflineDatabase.
     */
    public void open() {
        if (openedAt == -1) {
            openedAt = System.currentTimeMillis();

            OfflineDatabase db = OfflineDatabase.open();
            db.addCaller(getClass().getName().concat(Long.toString(openedAt)));

            database = db.getDatabase();
            directory = db.getDatabaseFile();
        }
    }

    /**
     * The caller key is rebuilt from openedAt, so openedAt may only be reset after removeCaller
     * has received it.
     */
    public void close() {
        if (openedAt != -1) {
            OfflineDatabase.open().removeCaller(getClass().getName().concat(Long.toString(openedAt)));
            openedAt = -1;
            database = null;
            directory = null;
        }
    }

    /**
     * Also requires the database file to exist on disk, so once cleanUpDirectory has deleted it,
     * the guarded methods stop using the old handle.
     */
    public boolean isOpen() {
        return database != null && database.isOpen() && new File(database.getPath()).exists();
    }

    public Map<String, Integer> getEntryCounts() {
        Map<String, Integer> result = new HashMap<String, Integer>();

        if (isOpen()) {
            // The string "type, COUNT(*)" is passed as one column and ends up as two columns in
            // the SELECT list; grouped by type, a type without rows has no key at all, e.g. two
            // maps and no objects give {"map": 2}.
            Cursor cursor = database.query("offline_entry", new String[]{"type, COUNT(*)"}, null, null, "type", null, null);
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getInt(1));
            }
            cursor.close();
        }

        return result;
    }

    public Set<String> getObjectEntryIds() {
        Set<String> result = new HashSet<String>();

        if (isOpen()) {
            // Only ids of "ooi" rows are returned; the set is empty when the database is closed.
            Cursor cursor = database.query("offline_entry", new String[]{"id"}, "type = ?", new String[]{"ooi"}, null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Moves an entry to a new id by copying its row, pointing its tile and file references at the
     * new id and deleting the old row, all in one transaction. The transaction is marked
     * successful only when the insert worked and exactly one old row was deleted; otherwise
     * endTransaction rolls every step back. An unknown existingId changes nothing.
     */
    public void renameEntry(String existingId, String newId) {
        if (isOpen()) {
            Cursor cursor = database.query("offline_entry", new String[]{"type, json, created_at"}, "id = ?", new String[]{existingId}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues(4);
                values.put("id", newId);
                values.put("type", cursor.getString(0));
                values.put("json", cursor.getString(1));
                values.put("created_at", cursor.getLong(2));

                cursor.close();

                database.beginTransaction();

                if (database.insert("offline_entry", null, values) != -1) {
                    values = new ContentValues(1);
                    values.put("entry_id", newId);

                    database.update("tile_reference", values, "entry_id = ?", new String[]{existingId});
                    database.update("file_reference", values, "entry_id = ?", new String[]{existingId});

                    if (database.delete("offline_entry", "id = ?", new String[]{existingId}) == 1) {
                        database.setTransactionSuccessful();
                    }
                }

                database.endTransaction();
            }
        }
    }

    /**
     * Decodes each "map" row's json with Gson, newest first because of created_at DESC, and the
     * LinkedHashSet keeps that order. Rows that Gson cannot fill, with a null result or a null id,
     * go through parseLegacyMapEntry, and rows still lacking an id are dropped.
     */
    public Set<OfflineMapEntry> getMapEntries() {
        Set<OfflineMapEntry> result = new LinkedHashSet<OfflineMapEntry>();

        if (isOpen()) {
            Cursor cursor = database.query("offline_entry", new String[]{"json"}, "type = ?", new String[]{"map"}, null, null, "created_at DESC");
            com.google.gson.Gson g = new com.google.gson.Gson();

            String json;
            OfflineMapEntry entry;
            while (cursor.moveToNext()) {
                json = cursor.getString(0);
                entry = g.fromJson(json, OfflineMapEntry.class);

                if (entry == null || entry.id == null) {
                    // Entries stored with obfuscated field names don't match this class,
                    // so try to parse them by hand.
                    AppLog.error(getClass(), "failed to deserialize OfflineMapEntry...");
                    entry = parseLegacyMapEntry(json);
                }

                if (entry != null && entry.id != null) {
                    result.add(entry);
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Reads an entry whose JSON uses single-letter keys: "a" id, "b" a center object with "a"
     * latitude and "b" longitude, "c" zoom, "d" tilt, "e" bearing, "f" description, "g" the layer
     * names. Missing numbers come back from optDouble as NaN and fail the check below; a missing
     * "b" object leaves center null, and the exception that follows is caught and turned into
     * null.
     */
    private OfflineMapEntry parseLegacyMapEntry(String json) {
        try {
            AppLog.error(getClass(),"trying to parse obfuscated map entry: " + json);
            JSONObject root = new JSONObject(json);
            String id = root.optString("a");
            JSONObject center = root.optJSONObject("b");
            double lat = center.optDouble("a");
            double lng = center.optDouble("b");
            double zoom = root.optDouble("c");
            double tilt = root.optDouble("d");
            double bearing = root.optDouble("e");
            String description = root.optString("f");
            JSONArray jMapLayerNames = root.optJSONArray("g");
            // A missing "g" array yields a zero-length name array, which the check below rejects.
            int jMapLayerNamesLength = jMapLayerNames != null ? jMapLayerNames.length() : 0;
            String[] mapLayerNames = new String[jMapLayerNamesLength];
            for (int i = 0; i < jMapLayerNamesLength; i++) {
                mapLayerNames[i] = jMapLayerNames.optString(i);
            }

            AppLog.error(getClass(),"id=" + id + ",lat=" + lat + ",lng=" + lng + ",zoom=" + zoom + ",tilt=" + tilt + ",bearing=" + bearing + ",description=" + description + ",mapLayerNames=" + Arrays.toString(mapLayerNames));

            if (id == null || Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(zoom) || Double.isNaN(tilt) || Double.isNaN(bearing) || description == null || mapLayerNames.length == 0) {
                AppLog.error(getClass(),"parsed obfuscated entry: failure");
                return null;
            }

            AppLog.error(getClass(),"parsed obfuscated entry: success");
            // Zoom, tilt and bearing are narrowed to float because CameraPosition holds them as
            // floats.
            return new OfflineMapEntry(id, mapLayerNames, CameraPosition.builder().target(new LatLng(lat, lng)).zoom((float) zoom).tilt((float) tilt).bearing((float) bearing).build(), description);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists every file path in file_reference, whatever entry it belongs to; cleanUpDirectory
     * reads it before closing the database.
     */
    private Set<String> getReferencedFiles() {
        Set<String> result = new HashSet<String>();

        if (isOpen()) {
            Cursor cursor = database.query("file_reference", new String[]{"file"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            cursor.close();
        }

        return result;
    }

    protected SQLiteDatabase getDatabase() {
        return database;
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Writes the tile and file references at once but returns only id and type; the row itself is
     * created later by insertValues, which adds created_at. Object entries store no json.
     */
    protected ContentValues buildObjectValues(String id, Set<TileKey> tileKeys, Set<String> files) {
        if (isOpen()) {
            insertTileReferences(id, tileKeys);
            insertFileReferences(id, files);
        }

        ContentValues values = new ContentValues(3);
        values.put("id", id);
        values.put("type", "ooi");

        return values;
    }

    /**
     * Like buildObjectValues, but also reverse geocodes the camera target and stores an
     * OfflineMapEntry as Gson JSON with the formatted address as its description, which
     * getMapEntries decodes later.
     */
    protected ContentValues buildMapValues(String id, List<Layer> layers, CameraPosition position, Set<TileKey> tileKeys, Set<String> files) {
        if (isOpen()) {
            insertTileReferences(id, tileKeys);
            insertFileReferences(id, files);
        }

        // Reverse geocode the map center to describe the entry
        GeocodedPoint address = GeocoderFactory.createPoiLookup(context).reverseNearest(new GeoPoint(position.target.latitude, position.target.longitude));
        AppLog.debug(getClass(), "SAVE_OFFLINE: created offline entry map: " + address.getName());

        ContentValues values = new ContentValues(4);
        values.put("id", id);
        values.put("type", "map");
        values.put("json", new com.google.gson.Gson().toJson(new OfflineMapEntry(id, layers, position, FormatterFactory.getInstance(context).getAddressFormatter().format(address))));

        return values;
    }

    /**
     * Stamps created_at with the current time and replaces a conflicting row, so saving an entry
     * again also refreshes its place in the newest-first order of getMapEntries.
     */
    protected void insertValues(ContentValues values) {
        if (isOpen()) {
            values.put("created_at", System.currentTimeMillis());

            getDatabase().insertWithOnConflict("offline_entry", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Collects the ids of the given objects and hands them to the varargs overload.
     */
    public void deleteEntries(Collection<TourOrPoi> entries) {
        String[] ids = new String[entries.size()];
        int i = 0;
        for (TourOrPoi entry : entries) {
            ids[i++] = entry.getId();
        }

        deleteEntries(ids);
    }

    /**
     * Deletes all ids inside one transaction, passing false so deleteEntryRows opens none of its
     * own, then checks once whether the storage can be cleaned up. Null or empty input or a closed
     * database does nothing.
     */
    public void deleteEntries(String... ids) {
        if (ids != null && ids.length > 0 && isOpen()) {

            AppLog.debug(getClass(), "SAVE_OFFLINE: Delete: beginTransaction");
            database.beginTransaction();
            for (String id : ids) {
                deleteEntryRows(id, false);
            }

            database.setTransactionSuccessful();
            AppLog.debug(getClass(), "SAVE_OFFLINE: Delete: setTransactionSuccessful");
            database.endTransaction();
            AppLog.debug(getClass(), "SAVE_OFFLINE: Delete: endTransaction");

            // The ZCACHE row count is only read for the debug log.
            Cursor cursor = database.query("ZCACHE", null, null, null, null, null, null);
            AppLog.debug(getClass(), "SAVE_OFFLINE: Deleted entry: zcache size test: " + cursor.getCount());

            cursor.close();
            cleanUpDirectory();
        }
    }

    /**
     * Clears storage only when no entries remain: every count must be 0, and an empty count map,
     * the case with no rows left, leaves the flag true. For example {"map": 1} keeps everything.
     */
    private void cleanUpDirectory() {
        Map<String, Integer> entryCounts = getEntryCounts();

        boolean deleteDirectory = true;
        for (Integer count : entryCounts.values()) {
            deleteDirectory = deleteDirectory && count == 0;
        }

        if (deleteDirectory) {
            File dir = getDirectory();

            // The whole directory is removed only when its path contains the app's package name
            // and its name is "Offline"; otherwise only the database files and the referenced
            // files are deleted.
            if (dir.getAbsolutePath().contains(context.getPackageName()) && dir.getName().equals("Offline")) {
                AppLog.debug(getClass(), "SAVE_OFFLINE: Deleting whole directory: " + dir.getAbsolutePath());
                close();
                FileUtils.deleteRecursively(dir);
            } else {
                AppLog.debug(getClass(), "SAVE_OFFLINE: Deleting referenced files in directory: " + dir.getAbsolutePath());
                // Read before close(), because the query needs the open database.
                Set<String> files = getReferencedFiles();

                // The database is closed before its files are deleted.
                close();

                File[] databaseFiles = dir.listFiles(
                        new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.startsWith("offline.sqlite");
                            }
                        }
                );

                if (databaseFiles != null) {
                    for (File file : databaseFiles) {
                        file.delete();
                    }
                }

                for (String filename : files) {
                    new File(filename).delete();
                }
            }

            // Recreates the directory and reopens the manager so it is usable again afterwards.
            dir.mkdirs();
            open();
        }
    }

    /**
     * Deletes one entry in its own transaction, then runs the same cleanup check as deleteEntries.
     */
    protected void deleteEntry(String id) {
        if (isOpen()) {
            deleteEntryRows(id, true);
            cleanUpDirectory();
        }
    }

    /**
     * Reference rows go first because finding unshared tiles and files queries this id's
     * references; the entry row is deleted last. useTransactions is false when the caller already
     * holds a transaction.
     */
    private void deleteEntryRows(String id, boolean useTransactions) {
        if (useTransactions) {
            database.beginTransaction();
        }

        deleteTileReferences(id);
        deleteFileReferences(id);

        database.delete("offline_entry", "id = ?", new String[]{id});

        if (useTransactions) {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * One ContentValues is reused: entry_id is set once, while tile_hash and cache_key are
     * overwritten on each pass. CONFLICT_IGNORE skips any row that would break a constraint and
     * keeps the existing one.
     */
    private void insertTileReferences(String id, Set<TileKey> tileKeys) {
        // save tile hashes related to offline entry id to a database table
        ContentValues contentValues = new ContentValues(3);
        database.beginTransaction();
        contentValues.put("entry_id", id);
        for (TileKey tileKey : tileKeys) {
            // The pair of tile hash and layer name() is what deleteTileReferences later matches
            // against the ZCACHE columns.
            contentValues.put("tile_hash", TileDatabase.tileHash(tileKey.x, tileKey.y, tileKey.zoom));
            contentValues.put("cache_key", tileKey.layer.name());

            long result = database.insertWithOnConflict("tile_reference", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            AppLog.debug(getClass(), "SAVE_OFFLINE: insert result : " + result);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        AppLog.debug(getClass(), "SAVE_OFFLINE: inserted " + tileKeys.size() + " tile references with offline entry id " + id);
    }

    private void deleteTileReferences(String id) {
        // The selection is null, so the id binds to the ? in the HAVING clause. Grouping by
        // tile_hash and cache_key keeps only tiles referenced by a single row that belongs to this
        // id: a tile used by this entry alone is returned, while one shared with another entry has
        // a count of 2 and is kept.
        Cursor cursor = database.query("tile_reference", new String[]{"tile_hash", "cache_key"}, null, new String[]{id}, "tile_hash,cache_key", "entry_id = ? AND COUNT(entry_id) = 1", null);
        // COUNT(XXX)==1 means that hash can be deleted from ZCACHE

        AppLog.debug(getClass(), "SAVE_OFFLINE: FOUND " + cursor.getCount() + " tile references for offline entry with id " + id);
        // If the count is 0 (every tile is shared), only the entry's tile_reference rows go.
        if (cursor.getCount() > 0) {
            Set<Pair<String, String>> hashes = new HashSet<Pair<String, String>>();
            while (cursor.moveToNext()) {
                // tile_hash is read as a long and turned into text so it can be bound as a
                // selection argument.
                hashes.add(new Pair<String, String>(Long.toString(cursor.getLong(0)), cursor.getString(1)));
            }
            cursor.close();

            AppLog.debug(getClass(), "SAVE_OFFLINE: Estimated " + hashes.size() + " unused tiles of ZCACHE which can be deleted...");

            // The references are removed before the ZCACHE rows, which use the pairs already
            // collected.
            int refs = database.delete("tile_reference", "entry_id = ?", new String[]{id});
            AppLog.debug(getClass(), "SAVE_OFFLINE: Deleted " + refs + " tile references for offline entry with id " + id);

            if (hashes.size() > 0) {
                int tiles = 0;
                for (Pair<String, String> pair : hashes) {
                    int i = database.delete("ZCACHE", "tile_hash = ? AND cache_key = ?", new String[]{pair.first, pair.second});

                    AppLog.debug(getClass(), "SAVE_OFFLINE: delete : (" + pair.first + "," + pair.second + ") returned " + i);

                    tiles += i;
                }

                AppLog.debug(getClass(), "SAVE_OFFLINE: Deleted " + tiles + " tiles from ZCACHE ");
            }
        } else {
            cursor.close();
            database.delete("tile_reference", "entry_id = ?", new String[]{id});
        }
    }

    /**
     * Reuses one ContentValues in the same way as insertTileReferences, with file paths in place
     * of tile hashes.
     */
    private void insertFileReferences(String id, Set<String> files) {
        // save file paths related to offline entry id to a database table
        ContentValues contentValues = new ContentValues(2);
        database.beginTransaction();
        contentValues.put("entry_id", id);

        for (String file : files) {
            contentValues.put("file", file);

            long result = database.insertWithOnConflict("file_reference", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            AppLog.debug(getClass(), "SAVE_OFFLINE: insert result : " + result);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        AppLog.debug(getClass(), "SAVE_OFFLINE: inserted " + files.size() + " file references with offline entry id " + id);
    }

    private void deleteFileReferences(String id) {
        // This uses the same HAVING approach as deleteTileReferences. Only files referenced by
        // this entry alone are deleted from disk. When the count is 0, only the reference rows go.
        Cursor cursor = database.query("file_reference", new String[]{"file"}, null, new String[]{id}, "file", "entry_id = ? AND COUNT(entry_id) = 1", null);
        // COUNT(XXX)==1 means that file can be deleted

        AppLog.debug(getClass(), "SAVE_OFFLINE: FOUND " + cursor.getCount() + " file references for offline entry with id " + id);
        if (cursor.getCount() > 0) {
            Set<String> files = new HashSet<String>();
            while (cursor.moveToNext()) {
                files.add(cursor.getString(0));
            }
            cursor.close();

            AppLog.debug(getClass(), "SAVE_OFFLINE: Estimated " + files.size() + " unused files that can be deleted...");

            int refs = database.delete("file_reference", "entry_id = ?", new String[]{id});
            AppLog.debug(getClass(), "SAVE_OFFLINE: Deleted " + refs + " file references for offline entry with id " + id);

            if (files.size() > 0) {
                int totalFiles = 0;
                for (String file : files) {
                    // A file that fails to delete stays on disk although its reference row is
                    // already gone; only successful deletions are counted.
                    boolean delete = new File(file).delete();
                    AppLog.debug(getClass(), "SAVE_OFFLINE: delete : (" + file + ") returned " + delete);
                    totalFiles = delete ? (totalFiles + 1) : totalFiles;
                }
                AppLog.debug(getClass(), "SAVE_OFFLINE: Deleted " + totalFiles + " files ");
            }

        } else {
            cursor.close();
            database.delete("file_reference", "entry_id = ?", new String[]{id});
        }

    }

    /**
     * Builds snapshot_map_<id>.png in the offline directory, with Locale.ENGLISH so the name does
     * not depend on the device locale; returns null when no offline directory is available.
     */
    public static File getSnapshotFile(Context context, String id) {
        File dir = StorageUtils.getOfflineDir(context);

        return dir != null ? new File(dir, String.format(Locale.ENGLISH, "snapshot_map_%s.png", id)) : null;
    }

    /**
     * Stored as Gson JSON in offline_entry.json, so the field names are the JSON keys, and
     * renaming a field leaves it unset when existing rows are read.
     */
    @OAModel
    public static class OfflineMapEntry {

        public final String[] mapLayerNames;

        public final LatLng center;

        public final float zoom, tilt, bearing;

        public final String description;

        public final String id;

        protected OfflineMapEntry(String id, List<Layer> layers, CameraPosition position, String address) {
            this(id, MapLayer.toNameArray(layers), position, address);
        }

        /**
         * A null position leaves center null and zoom, tilt and bearing at 0.
         */
        protected OfflineMapEntry(String id, String[] layerNames, CameraPosition position, String address) {
            this.id = id;
            this.mapLayerNames = layerNames;

            if (position != null) {
                center = position.target;
                zoom = position.zoom;
                bearing = position.bearing;
                tilt = position.tilt;
            } else {
                center = null;
                zoom = bearing = tilt = 0f;
            }

            this.description = address;
        }

        public String getSnapshotUri(Context context) {
            File file = getSnapshotFile(context, id);

            return file != null ? "file://".concat(file.getAbsolutePath()) : null;
        }
    }

}
