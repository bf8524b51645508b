/*
 * Robolectric tests for the offline store, kept under a temporary directory chosen as custom
 * storage. setUp does four things in order: it points MyApplication's static context at the
 * Robolectric application, selects the custom directory, upgrades the offline database, and opens
 * one OfflineEntryManager. Every test shares that manager, and tearDown closes it. The tests check
 * where the entry and tile databases resolve, and that tiles round-trip through ZCACHE in the
 * encryptWithChecksum form. They also check that renaming or deleting entries drops their
 * tile_reference rows and removes a tile only once no entry refers to it, both directly and
 * through the settings screens.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.mirorix.activities.OfflineEntriesActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.helpers.DesEncryptor;
import de.mirorix.links.UriNavigator;
import de.mirorix.maps.MapLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The offline store: where its databases live, tiles in ZCACHE, entries with their tile references.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

    /**
     * TemporaryFolder gives each test a fresh directory, so the offline store starts empty in
     * every test here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File customDir;
    /**
     * Opened in setUp and closed in tearDown. Its database sits at customDir/offline.sqlite, and
     * the tests build TileDatabase objects over that same database.
     */
    private OfflineEntryManager entries;

    @Before
    public void setUp() throws Exception {
        // Code that reads MyApplication's static context gets this application once the next line
        // sets it.
        context = RuntimeEnvironment.getApplication();
        // The manifest names no application class, so the app context MyApplication.onCreate sets
        // is set here.
        ReflectionHelpers.setStaticField(MyApplication.class, "appContext", context);
        // The folder is set as the custom directory before any database is opened, so both
        // databases resolve inside it rather than in external storage.
        customDir = folder.newFolder("chosen");
        Services.getCachePreferences().setCustomDirectory(customDir.getAbsolutePath());
        // as StorageManager.applyStorageOption does after a change of place
        OfflineDatabase.open().upgrade();
        entries = new OfflineEntryManager(context);
        // Every test relies on the manager already being open when it calls getDatabase or any
        // entry method.
        entries.open();
    }

    @After
    public void tearDown() {
        // JUnit runs this before the TemporaryFolder rule deletes the folder, so the database in
        // customDir is closed before its files go.
        entries.close();
    }

    @Test
    public void bothDatabasesLiveWhereTheStorageRulePoints() {
        // getOfflineDir follows the custom-directory preference set in setUp. The entry database
        // file and the tile database directory must both resolve inside it.
        assertEquals(customDir, StorageUtils.getOfflineDir(context));
        assertEquals(new File(customDir, "offline.sqlite").getAbsolutePath(), entries.getDatabase().getPath());
        assertEquals(customDir, OfflineTileDatabase.open().getDatabaseFile());

        // back to the app's own storage: <external files dir>/Offline
        Services.getCachePreferences().setCustomDirectorySelected(false);
        // Index 0 of getExternalFilesDirs(null) is the primary external files directory. Once the
        // custom choice is cleared, the store is expected in its Offline subdirectory.
        File offline = new File(context.getExternalFilesDirs(null)[0], "Offline");
        assertEquals(offline, StorageUtils.getOfflineDir(context));
        assertEquals(offline, OfflineTileDatabase.open().getDatabaseFile());
        // The directory must exist after it has been resolved, not only be named.
        assertTrue(offline.isDirectory());
    }

    @Test
    public void tilesAreStoredWithTheChecksumFormatAndReadBack() throws Exception {
        // Tiles live in the same SQLite database as the entries, which is why TileDatabase is
        // built over entries.getDatabase().
        SQLiteDatabase db = entries.getDatabase();
        TileDatabase tiles = new TileDatabase(db);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5, 6, 7, 8, 9};

        // putTile reports failure as -1, and any other value counts as stored.
        assertTrue(tiles.putTile(8600, 5700, 14, MapLayer.MIRORIX_OSM, png) != -1);
        assertTrue(tiles.hasTile(new TileKey(8600, 5700, 14, MapLayer.MIRORIX_OSM)));
        // The layer is part of the key: the same x, y and zoom under TOPO_LAYER is not found.
        assertFalse(tiles.hasTile(new TileKey(8600, 5700, 14, MapLayer.TOPO_LAYER)));
        assertArrayEquals(png, tiles.getTile(8600, 5700, 14, MapLayer.MIRORIX_OSM));

        // The row is found by tileHash of x, y and zoom only, with no layer. Its data column must
        // equal DesEncryptor's encryptWithChecksum of the raw bytes, so that call fixes the format
        // on disk.
        byte[] blob = storedBlob(db, TileDatabase.tileHash(8600, 5700, 14));
        assertArrayEquals(DesEncryptor.getInstance().encryptWithChecksum(png), blob);

        // a changed blob fails its checksum and is not served
        blob[3] ^= 1;
        ContentValues changed = new ContentValues();
        changed.put("data", blob);
        // The update has no where clause, so it overwrites every ZCACHE row, which here is the
        // single tile just written.
        db.update("ZCACHE", changed, null, null);
        // getTile returns null rather than the altered bytes.
        assertNull(tiles.getTile(8600, 5700, 14, MapLayer.MIRORIX_OSM));
    }

    @Test
    public void renamingAndDeletingEntriesFreesTheirTiles() {
        SQLiteDatabase db = entries.getDatabase();
        TileDatabase tiles = new TileDatabase(db);
        TileKey own = new TileKey(1, 1, 12, MapLayer.MIRORIX_OSM);
        TileKey shared = new TileKey(2, 1, 12, MapLayer.MIRORIX_OSM);
        TileKey other = new TileKey(3, 1, 12, MapLayer.MIRORIX_OSM);
        // All three tiles are stored, each with the same three bytes, before any entry refers to
        // them.
        for (TileKey key : Arrays.asList(own, shared, other)) {
            tiles.putTile(key.x, key.y, key.zoom, key.layer, new byte[]{1, 2, 3});
        }
        // tour-a uses own and shared, tour-c uses shared and other, and poi-d uses only other.
        // That leaves shared and other with two users each.
        save("tour-a", own, shared);
        save("tour-c", shared, other);
        save("poi-d", other);

        // A rename must move the tile references along with the id. The old id leaves
        // getObjectEntryIds, and tour-b keeps both of tour-a's reference rows.
        entries.renameEntry("tour-a", "tour-b");
        assertEquals(new HashSet<>(Arrays.asList("tour-b", "tour-c", "poi-d")), entries.getObjectEntryIds());
        assertEquals(2, references(db, "tour-b"));

        // the renamed entry's own tile goes, the one tour-c still uses stays
        entries.deleteEntries("tour-b");
        // own had tour-b as its only user, so its tile is deleted. shared is still referenced by
        // tour-c.
        assertFalse(tiles.hasTile(own));
        assertTrue(tiles.hasTile(shared));
        assertEquals(0, references(db, "tour-b"));

        // an entry whose tiles are all shared loses its references, so the last user frees them
        entries.deleteEntries("poi-d");
        // other is still used by tour-c at this point, so only poi-d's reference rows are removed.
        assertTrue(tiles.hasTile(other));
        assertEquals(0, references(db, "poi-d"));

        // tour-c was the last user of both shared and other, so both tiles go and no entry counts
        // remain.
        entries.deleteEntries("tour-c");
        assertTrue(entries.getEntryCounts().isEmpty());
        tiles = new TileDatabase(entries.getDatabase());
        assertFalse(tiles.hasTile(shared));
        assertFalse(tiles.hasTile(other));
    }

    @Test
    public void theOfflineContentsListedInTheSettingsAreDeletedWithTheirTiles() {
        // poi-e owns one tile, while tour-f is saved with no tiles. Both appear in the list, but
        // only deleting poi-e can free a tile.
        TileDatabase tiles = new TileDatabase(entries.getDatabase());
        TileKey own = new TileKey(5, 1, 12, MapLayer.MIRORIX_OSM);
        tiles.putTile(own.x, own.y, own.zoom, own.layer, new byte[]{1, 2, 3});
        save("poi-e", own);
        save("tour-f");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                UriNavigator.buildIntent(context, "menu://offlineSettings", null)).setup().get();
        // The list is taken as the first child of the content view, so this depends on
        // SettingsActivity putting a ListView at the root of its layout.
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking row position 1 must start OfflineEntriesActivity. The started intent is read
        // from the shadow and launched by the test.
        rows.performItemClick(null, 1, 1);
        Intent open = shadowOf(settings).getNextStartedActivity();
        OfflineEntriesActivity screen = Robolectric.buildActivity(OfflineEntriesActivity.class, open).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> shown = new ArrayList<>();
        // The adapter's items are the entry ids themselves. They are compared as a set because the
        // test does not fix the list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("poi-e", "tour-f")), new HashSet<>(shown));

        // a long press on poi-e, then delete
        int position = shown.indexOf("poi-e");
        // The listener is called directly, with a null view and the position used as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the positive button queued on the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("tour-f", list.getAdapter().getItem(0));
        // The tile that only poi-e referenced is gone from the shared database.
        assertFalse(new TileDatabase(entries.getDatabase()).hasTile(own));
    }

    /**
     * Saves an entry with the given tile keys and an empty set as the third argument. Repeated
     * keys collapse in the HashSet.
     */
    private void save(String id, TileKey... keys) {
        ContentValues values = entries.buildObjectValues(id, new HashSet<>(Arrays.asList(keys)), Collections.<String>emptySet());
        entries.insertValues(values);
    }

    /**
     * Counts the tile_reference rows that name the entry. A count of 0 after a delete means the
     * references went with the entry.
     */
    private static long references(SQLiteDatabase db, String entryId) {
        return DatabaseUtils.queryNumEntries(db, "tile_reference", "entry_id = ?", new String[]{entryId});
    }

    /**
     * Reads the raw data column of the ZCACHE row for a tile hash, and fails the test if no row or
     * a null blob comes back. The finally block closes the cursor even when an assertion throws.
     */
    private static byte[] storedBlob(SQLiteDatabase db, long hash) {
        Cursor cursor = db.query("ZCACHE", new String[]{"data"}, "tile_hash = ?", new String[]{Long.toString(hash)}, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            byte[] blob = cursor.getBlob(0);
            assertNotNull(blob);
            return blob;
        } finally {
            cursor.close();
        }
    }
}
