/*
 * Maps SyncItem subclasses to and from rows of a content provider reached through a
 * ContentResolver. Subclasses supply the base content URI, the column projection and a fresh item
 * instance, and a single row is addressed by appending its local id to that base URI. Writes go
 * through insert or update and the row is then read back with queryFirst, so callers get the item
 * as the provider stores it rather than the object they passed in. Every query passes through
 * readAll, which turns each cursor row into an item with the overridable fromCursor and then
 * closes the cursor.
 */
package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.application.Services;
import de.mirorix.sync.SyncContract.SyncColumns;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSyncDao<T extends SyncItem> {
    /**
     * Taken from the context once in the constructor and shared by every query, insert, update,
     * delete and observer registration.
     */
    private ContentResolver contentResolver;

    protected AbstractSyncDao(Context context) {
        contentResolver = context.getContentResolver();
    }

    public List<T> getAll() {
        // A null selection asks the provider for all rows; the rows are read with the subclass
        // projection and the same sort argument as every list query.
        return queryItems(null);
    }

    public List<T> getSynchronized() {
        // The state constant is handed to the provider as its raw selection argument, so which
        // rows come back depends on how the provider reads that string.
        return queryItems(SyncItem.STATE_SYNCHRONIZED);
    }

    public T findByLocalId(String localId) {
        T item = null;

        // A null id returns null without a query, because string concatenation in uriForId would
        // otherwise build a path ending in the text null.
        if(localId != null) {
            item = queryFirst(uriForId(localId));
        }

        return item;
    }

    /**
     * Creates a row holding only the local id and the new state, optionally notifies observers of
     * the returned row URI, then reads that row back.
     */
    public T insert(String id, boolean notify) {
        ContentValues values = initialValues(id);
        Uri uri = this.contentResolver.insert(getBaseUri(), values);

        if (notify) {
            notifyUri(uri);
        }

        return queryFirst(uri);
    }

    /**
     * Protected so subclasses can add columns to the first row; the base sets only the local id
     * and STATE_NEW.
     */
    protected ContentValues initialValues(String id) {
        ContentValues values = new ContentValues();
        values.put(SyncColumns.LOCAL_ID, id);
        values.put(SyncColumns.SYNC_STATE, SyncItem.STATE_NEW);
        return values;
    }

    public T insertItem(T item) {
        T result = null;

        // The state is set to synchronized before conversion, so the stored row carries that state
        // and any onSynchronized hook has already cleared the item's pending data; the argument
        // itself is changed.
        if(item != null) {
            item.setSyncState(SyncItem.STATE_SYNCHRONIZED);
            Uri uri = this.contentResolver.insert(getBaseUri(), toContentValues(item));
            result = queryFirst(uri);
        }

        return result;
    }

    /**
     * Marks the passed item synchronized in memory first, then writes all of its columns through
     * updateItem and returns the re-read row.
     */
    public T updateSynced(T item) {
        T result = null;

        if (item != null) {
            item.setSyncState(SyncItem.STATE_SYNCHRONIZED);
            result = updateItem(item);
        }
        return result;
    }

    /**
     * Writes every column from toContentValues to the row addressed by the item's local id, then
     * re-reads that row; unlike the mark methods, no change notification is sent.
     */
    public T updateItem(T item) {
        T result = null;

        if(item != null) {
            Uri uri = uriForItem(item);
            this.contentResolver.update(uri, toContentValues(item), null, null);
            result = queryFirst(uri);
        }

        return result;
    }

    /**
     * The three mark methods change only the sync_state column and notify observers only when at
     * least one row was updated; the boolean from updateSyncState is dropped.
     */
    public void markSynced(T item) {
        updateSyncState(item, SyncItem.STATE_SYNCHRONIZED);
    }

    public void markModified(T item) {
        updateSyncState(item, SyncItem.STATE_MODIFIED);
    }

    public void markDeleted(T item) {
        updateSyncState(item, SyncItem.STATE_DELETED);
    }

    /**
     * Deletes by local id and returns true when the provider reports at least one deleted row; no
     * notification is sent.
     */
    public boolean deleteItem(T item) {
        int result = this.contentResolver.delete(uriForItem(item), null, null);
        return result > 0;
    }

    /**
     * Observes the root URI of the observer's authority with descendants included, so a change to
     * any path under that authority reaches it.
     */
    protected void registerObserver(BasketChangeObserver observer) {
        String authority = observer.getAuthority();
        this.contentResolver.registerContentObserver(Uri.parse("content://" + authority), true, observer);
    }

    /**
     * Reads the four shared columns with getColumnIndexOrThrow, so a projection lacking any of
     * them throws IllegalArgumentException; subclasses call this and then read their own columns.
     */
    protected T fromCursor(Cursor cursor) {
        String localId = cursor.getString(cursor.getColumnIndexOrThrow(SyncColumns.LOCAL_ID));
        String webId = cursor.getString(cursor.getColumnIndexOrThrow(SyncColumns.WEB_ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(SyncColumns.TITLE));
        String syncState = cursor.getString(cursor.getColumnIndexOrThrow(SyncColumns.SYNC_STATE));
        T syncItem = newInstance();

        syncItem.setLocalId(localId);
        syncItem.setWebId(webId);
        syncItem.setTitle(title);
        syncItem.setSyncState(syncState);

        return syncItem;
    }

    protected abstract String[] getProjection();

    protected abstract String getContentUriString();

    protected abstract T newInstance();

	private Uri getBaseUri() {
        return Uri.parse(getContentUriString());
    }

    private Uri uriForItem(T item) {
        return uriForId(item.getLocalId());
    }

    private Uri uriForId(String id) {
        return Uri.parse(getContentUriString() + "/" + id);
    }

    /**
     * The third notifyChange argument is the sync-to-network flag, so a network sync is requested
     * only while the community user is logged in.
     */
    private void notifyUri(Uri uri) {
        this.contentResolver.notifyChange(uri, null, Services.getCommunityManager().isLoggedIn());
    }

    /**
     * Returns true and notifies observers of the row URI only when the update touched at least one
     * row.
     */
    private boolean updateSyncState(T item, String syncState) {
        boolean succeeded = false;
        Uri uri = uriForItem(item);
        ContentValues values = new ContentValues();
        values.put(SyncColumns.SYNC_STATE, syncState);

        if (this.contentResolver.update(uri, values, null, null) > 0) {
            notifyUri(uri);
            succeeded = true;
        }

        return succeeded;
    }

    /**
     * Holds only the four shared columns; subclasses override it to add their own before any
     * insert or update.
     */
    protected ContentValues toContentValues(T item) {
        ContentValues values = new ContentValues();
        values.put(SyncColumns.LOCAL_ID, item.getLocalId());
        values.put(SyncColumns.WEB_ID, item.getWebId());
        values.put(SyncColumns.TITLE, item.getTitle());
        values.put(SyncColumns.SYNC_STATE, item.getSyncState());
        return values;
    }

    private List<T> queryItems(String selection) {
        Uri contentUri = getBaseUri();
        String[] projection = getProjection();
        // The sort argument is passed to the provider unchanged; its meaning is up to the
        // provider.
        Cursor cursor = this.contentResolver.query(contentUri, projection, selection, null, "alphabetic");

        return readAll(cursor);
    }

    /**
     * Returns the first item read for the URI, or null when the cursor is null or has no rows.
     */
    private T queryFirst(Uri contentUri) {
        String[] projection = getProjection();
        Cursor cursor = this.contentResolver.query(contentUri, projection, null, null, null);
        List<T> result = readAll(cursor);
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * A null cursor yields an empty list rather than null, which lets queryFirst test the size
     * without a null check.
     */
    private List<T> readAll(Cursor cursor) {
        List<T> result = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }
}
