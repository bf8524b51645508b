package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.zendelix.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyToursContentProvider extends ContentProvider {
    /*
     * URI matcher to handle all URI matching
     */
    private static final UriMatcher uriMatcher;

    static {
        // init URI matcher: 1 all tours, 2 one tour
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zendelix.eggental.mytourscontentprovider", "tour", 1);
        uriMatcher.addURI("com.zendelix.eggental.mytourscontentprovider", "tour/*", 2);
    }

    /**
     * Generate a cursor for all tours
     *
     * @param projection the include columns
     * @param selection  "planned", "recorded" or null for both
     * @return a cursor of tours
     */
    private Cursor queryTours(String[] projection, String selection) {
        List<IdentifiableSyncItem> list = new ArrayList<IdentifiableSyncItem>();
        // With no selection both lists are added, planned tours first; an unknown selection gives
        // an empty cursor.
        if (selection == null || selection.equals("planned")) {
            list.addAll(store.getMyRoutes());
        }
        if (selection == null || selection.equals("recorded")) {
            list.addAll(store.getMyTracks());
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (IdentifiableSyncItem tour : list) {
            cursor.addRow(tourRow(projection, tour));
        }
        return cursor;
    }

    /**
     * Load a specific tour
     *
     * @param projection the include columns
     * @param basketId   the local or web id of the tour
     * @return a cursor with objects in it
     */
    private Cursor queryTourById(String[] projection, String basketId) {
        // construct and populate a matrix cursor object
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String id : store.getTourIds()) {
            // match against local id or web id
            IdentifiableSyncItem tour = store.loadTour(id);
            // Matches local or web id, so more than one row can come back if ids overlap.
            if (tour != null && (StringUtils.equalsNullSafe(tour.getLocalId(), basketId) || StringUtils.equalsNullSafe(tour.getWebId(), basketId)))
                cursor.addRow(tourRow(projection, tour));
        }
        return cursor;
    }

    /**
     * Create the new tour in the data store
     *
     * @param values the tour object attributes
     * @return the new tour local id
     */
    private String insertTour(ContentValues values) {
        // create a new tour object and populate it
        IdentifiableSyncItem tour = new IdentifiableSyncItem();
        if (values.containsKey("title"))
            tour.setTitle(values.getAsString("title"));
        if (values.containsKey("local_id"))
            tour.setLocalId(values.getAsString("local_id"));
        if (values.containsKey("web_id"))
            tour.setWebId(values.getAsString("web_id"));
        if (values.containsKey("sync_state"))
            tour.setSyncState(values.getAsString("sync_state"));
        // store the tour object and report the id of it
        return store.saveTour(tour);
    }

    /**
     * Updates a tour object
     *
     * @param id     the tour id
     * @param values the values to update
     * @return true on success
     */
    private boolean updateTour(String id, ContentValues values) {
        IdentifiableSyncItem tour = store.loadTour(id);

        if (tour != null) {
            if (values.containsKey("title"))
                tour.setTitle(values.getAsString("title"));
            if (values.containsKey("local_id"))
                tour.setLocalId(values.getAsString("local_id"));
            if (values.containsKey("web_id"))
                tour.setWebId(values.getAsString("web_id"));
            if (values.containsKey("sync_state"))
                tour.setSyncState(values.getAsString("sync_state"));
            // Returns true once the tour is found, whatever keys values held.
            store.updateTour(tour);

            return true;
        }
        return false;
    }

    /**
     * Marks all stored tours as synchronized and removes them from the store.
     *
     * @param completion the delete where clause completion string
     * @return the number of stored tours
     */
    private int resetTours(String completion) {
        Set<String> ids = store.getTourIds();
        // "synchronized" removes every loaded tour; other completions change nothing, and a null
        // completion throws.
        if (completion.equals("synchronized")) {
            for (String id : ids) {
                IdentifiableSyncItem tour = store.loadTour(id);
                if (tour != null) {
                    // The state is set on the loaded copy and the tour is then removed from the
                    // store.
                    tour.setSyncState("synchronized");
                    store.deleteTour(id);
                }
            }
        }
        // The count is of all ids read before the removals.
        return ids.size();
    }

    /**
     * Removes an item from the content provider
     *
     * @param itemId the tour to remove
     * @return 1 on success, else 0
     */
    private int deleteTour(String itemId) {
        return store.deleteTour(itemId) ? 1 : 0;
    }

    /**
     * Generates a row containing all of the returned values the holder
     * is requesting in the projection array
     *
     * @param projection the requested columns
     * @param tour       the tour to read the values from
     * @return the row values in projection order
     */
    private Object[] tourRow(String[] projection, IdentifiableSyncItem tour) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            // now extract from the set of columns
            switch (column) {
                case "title":
                    row[i] = tour.getTitle();
                    break;
                case "local_id":
                    row[i] = tour.getLocalId();
                    break;
                case "web_id":
                    row[i] = tour.getWebId();
                    break;
                case "sync_state":
                    row[i] = tour.getSyncState();
                    break;
            }
        }
        return row;
    }

    /**
     * Utility parser to process a URI to return any include paths
     *
     * @param uri the URI to parse
     * @return the second and fourth path segments, empty if missing
     */
    private static Pair<String, String> pathPair(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String v1 = (segments.size() > 1) ? segments.get(1) : "";
        String v2 = (segments.size() > 3) ? segments.get(3) : "";
        return new Pair<>(v1, v2);
    }

    private TourBasketStore store;

    @Override
    public boolean onCreate() {
        // create a new store object to get our tours from
        store = new TourBasketStore(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // a null projection means all columns
        if (projection == null) {
            projection = SyncContract.ItemColumns.itemProjection;
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = queryTours(projection, selection);
                break;
            case 2:
                cursor = queryTourById(projection, pathPair(uri).first);
                break;
            default:
                throw unsupportedUri(uri);
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.com.zendelix.eggental.mytourscontentprovider.tour";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.com.zendelix.eggental.mytourscontentprovider.tour";
                break;
            default:
                throw unsupportedUri(uri);
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 1:
                String newId = insertTour(values);
                Uri newUri = Uri.parse("content://com.zendelix.eggental.mytourscontentprovider/tour/" + newId);
                return newUri;
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        switch (MyToursContentProvider.uriMatcher.match(uri)) {
            case 1:
                return resetTours(selection);
            case 2:
                return deleteTour(pathPair(uri).first);
            default:
                throw unsupportedUri(uri);
        }

    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The path is parsed before matching, so an unmatched URI still yields a pair before the
        // exception.
        Pair<String, String> pair = pathPair(uri);
        switch (uriMatcher.match(uri)) {
            case 2:
                return updateTour(pair.first, values) ? 1 : 0;
            default:
                throw unsupportedUri(uri);
        }

    }

    private RuntimeException unsupportedUri(Uri uri) {
        return new RuntimeException(
                "URI not supported by my tours content provider. "
                        + (uri == null ? "URI is null" : uri.toString()));
    }
}
