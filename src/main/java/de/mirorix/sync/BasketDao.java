/*
 * Specialises the generic sync DAO for basket rows: it points at a fixed basket content URI,
 * requests the full basket projection, and extends both row conversions with basket id columns.
 * The overrides delegate to protected helpers, so a subclass can change basket creation or
 * conversion on its own.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.mirorix.sync.SyncContract.BasketColumns;

public class BasketDao extends AbstractSyncDao<SyncBasket> {
    public BasketDao(Context context) {
        super(context);
    }

    @Override
    protected String getContentUriString() {
        return "content://com.zendelix.eggental.basketcontentprovider/basket";
    }

    @Override
    protected String[] getProjection() {
        // The full projection must include every column readBasket reads with
        // getColumnIndexOrThrow; a narrower one makes reading throw.
        return BasketColumns.fullProjection;
    }

    @Override
    protected SyncBasket newInstance() {
        return createBasket();
    }

    protected SyncBasket createBasket() {
        return new SyncBasket();
    }

    protected ContentValues toBasketValues(SyncBasket item) {
        // Only the content id list is added to the shared columns; the new and removed id columns
        // are not written by this conversion.
        ContentValues contentValues = super.toContentValues(item);

        contentValues.put(BasketColumns.CONTENT_IDS, item.getContentIdsString());

        return contentValues;
    }

    protected SyncBasket readBasket(Cursor cursor) {
        SyncBasket basket = super.fromCursor(cursor);
        String contentIds = cursor.getString(cursor.getColumnIndexOrThrow(BasketColumns.CONTENT_IDS));
        String addedIds = cursor.getString(cursor.getColumnIndexOrThrow(BasketColumns.NEW_IDS));
        String removedIds = cursor.getString(cursor.getColumnIndexOrThrow(BasketColumns.REMOVED_IDS));

        basket.setContentIds(contentIds);
        basket.markContentRemoved(addedIds);
        basket.markContentSynced(removedIds);

        return basket;
    }

    @Override
    protected ContentValues toContentValues(SyncBasket item) {
        return toBasketValues(item);
    }

    @Override
    protected SyncBasket fromCursor(Cursor cursor) {
        return readBasket(cursor);
    }
}
