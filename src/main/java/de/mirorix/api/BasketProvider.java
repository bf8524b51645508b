package de.mirorix.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.sync.BasketChangeObserver;
import de.mirorix.sync.SyncContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Accesses baskets through the basket content provider.
 *
 */
public class BasketProvider {

    private ContentResolver contentResolver;
    private ApiClient apiClient;

    public BasketProvider (Context context) {
        this.contentResolver = context.getContentResolver();
        this.apiClient = ApiClient.getInstance(context);

        // observe all changes below the basket authority
        String authority = "com.zendelix.eggental.basketcontentprovider";
        Uri basketUri = Uri.parse("content://" + authority);
        ContentObserver observer = new BasketChangeObserver(authority);
        // A new observer is registered on every construction and is never unregistered here.
        contentResolver.registerContentObserver(basketUri, true, observer);
    }


    /**
     * Provides a listing of all baskets. Does no special visibility filtering
     * (which is different for different use cases).
     *
     * @return a list of all baskets for this user
     */
    public List<BasketEntry> getAllBaskets () {

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket");
        Cursor cursor = contentResolver.query(baksetUrl, SyncContract.BasketColumns.summaryProjection, null, null, "alphabetic");
        return readBaskets(cursor);
    }


    /**
     * Provides a listing of all custom baskets
     *
     * @return a list of all non-default baskets for this user
     */
    public List<BasketEntry> getCustomBaskets () {

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket");
        // "custom_types" is passed as the selection text and is interpreted by the content
        // provider.
        Cursor cursor = contentResolver.query(baksetUrl, SyncContract.BasketColumns.summaryProjection, "custom_types", null, "alphabetic");


        return readBaskets(cursor);
    }


    public List<BasketEntry> getBasketsByTypes(List<BasketType> types) {
        // One selection argument per type. How the provider matches several arguments against the
        // single "types = ?" placeholder is up to the provider.
        String[] typeIds = new String[types.size()];
        for (int i = 0; i < types.size(); ++i) {
            typeIds[i] = types.get(i).getId();
        }

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket");
        Cursor cursor = contentResolver.query(baksetUrl, SyncContract.BasketColumns.summaryProjection, "types = ?", typeIds, "alphabetic");
        return readBaskets(cursor);
    }

    /**
     * Provides a single basket
     *
     * @param uniqueId id of the basket
     * @return one basket, or null if none was found
     */
    public BasketEntry getBasket(String uniqueId) {

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket/" + uniqueId);
        Cursor cursor = contentResolver.query(baksetUrl, SyncContract.BasketColumns.summaryProjection, null, null, null);
        List<BasketEntry> baskets = readBaskets(cursor);

        return baskets.size() > 0 ? baskets.get(0) : null;
    }




    /**
     * Create a new basket
     *
     * @param title personalized title for the new basket
     * @return the BasketEntry object, if successful; null, otherwise
     */
    public BasketEntry createBasket(String title) {
        // Blank or null titles are rejected before anything is written.
        if (title == null || title.trim().length() == 0) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("title", title);
        // New rows start as "new" so that a sync will create them on the server.
        values.put("sync_state", "new");

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket");

        Uri inserted = contentResolver.insert(baksetUrl, values);

        // The row has already been inserted; a null URI returned by the insert would be passed on
        // unchecked to notifyBasketChanged and to the query below.
        notifyBasketChanged(inserted);

        Cursor cursor = contentResolver.query(inserted, SyncContract.BasketColumns.summaryProjection, null, null, null);
        List<BasketEntry> baskets = readBaskets(cursor);
        return baskets.size() > 0 ? baskets.get(0) : null;
    }

    /**
     * Renames an existing custom basket.
     *
     * @param uniqueId id of the basket
     * @param title new title for the basket
     * @return true, if successful; false, otherwise
     */
    public boolean renameBasket(String uniqueId, String title) {
        boolean success = false;

        // Only custom baskets may be renamed; for built-in basket ids this returns false without
        // touching the provider.
        if (BasketType.isCustom(uniqueId)) {
            Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket/" + uniqueId);

            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("sync_state", "modified");

            int affected = contentResolver.update(baksetUrl, values, null, null);
            if (affected > 0) {
                notifyBasketChanged(baksetUrl);
                success = true;
            }
        }
        return success;
    }

    /**
     * Marks a custom basket as deleted
     *
     * @param uniqueId id of the basket to delete
     * @return true, if successful; false, otherwise
     */
    public boolean deleteBasket(String uniqueId) {
        boolean success = false;

        if (BasketType.isCustom(uniqueId)) {

            Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket/" + uniqueId);

            ContentValues values = new ContentValues();
            // This is a soft delete. The row stays until it is synced, and readBaskets hides rows
            // marked "deleted".
            values.put("sync_state", "deleted");

            int affected = contentResolver.update(baksetUrl, values, null, null);
            if (affected > 0) {
                notifyBasketChanged(baksetUrl);
                success = true;
            }

        }

        return success;
    }

    /**
     * Deletes all synchronized baskets
     *
     * @return true, if successful; false, otherwise
     */
    public boolean deleteSynchronizedBaskets() {
        boolean success = false;

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket");
        // "synchronized" is the selection text interpreted by the provider.
        int affected = contentResolver.delete(baksetUrl, "synchronized", null);

        if (affected > 0) {

            // These resets only run when at least one row was deleted.
            apiClient.resetBasket(BasketType.MYTOURS);
            apiClient.resetBasket(BasketType.MYCONDITIONS);
            apiClient.resetBasket(BasketType.MYCOMMENTS);

            notifyBasketChanged(baksetUrl);
            success = true;
        }

        return success;
    }

    /**
     * Add items to a given basket.
     *
     * @param uniqueId id of the target basket
     * @param ids unique item identifiers
     * @return true, if successful; false, otherwise
     */
    public boolean addItems(String uniqueId, Set<String> ids) {

        // Item ids are joined with commas into the path, for example ids {a,b} give
        // ".../basket/7/add/a,b". Ids that themselves contain a comma or a slash would split
        // wrongly.
        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket/" + uniqueId + "/add/" + TextUtils.join(",", ids));

        ContentValues values = new ContentValues();
        // Baskets that do not allow sync are marked "immutable" so they are never pushed to the
        // server.
        values.put("sync_state", BasketType.allowSync(uniqueId) ? "modified" : "immutable");

        boolean success = (contentResolver.update(baksetUrl, values, null, null) > 0) ? true : false;
        if (success) {
            notifyBasketChanged(baksetUrl);
        }
        return success;
    }

    /**
     * Removes items from a basket.
     *
     * @param basketId id of the basket
     * @param ItemIds unique item identifiers
     *
     * @return true, if successful; false, otherwise
     */
    public boolean removeItems (String basketId, Set<String> ItemIds) {

        String idList = TextUtils.join(",", ItemIds);
        ContentValues values = new ContentValues();
        values.put("sync_state", BasketType.allowSync(basketId) ? "modified" : "immutable");

        Uri baksetUrl = Uri.parse("content://" + "com.zendelix.eggental.basketcontentprovider" + "/basket/" + basketId + "/remove/" + idList);

        boolean success = contentResolver.update(baksetUrl, values, null, null) > 0;

        if (success) {
            notifyBasketChanged(baksetUrl);
        }
        return success;
    }


    /**
     * Converts a cursor of basket rows to a list of baskets, skipping deleted ones, and closes it.
     *
     * @param cursor
     * @return
     */
    private List<BasketEntry> readBaskets (Cursor cursor) {

        List<BasketEntry> baskets = new ArrayList<BasketEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("local_id"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                String syncState = cursor.getString(cursor.getColumnIndexOrThrow("sync_state"));

                // getString may return null, and this line would then throw. Rows marked "deleted"
                // are left out, which is how soft-deleted baskets disappear from every listing.
                if (!syncState.equals("deleted")) {
                    BasketEntry basket = new BasketEntry(uniqueId);
                    basket.setTitle(title);
                    baskets.add(basket);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return baskets;
    }


    private void notifyBasketChanged(Uri basketUrl) {
        // Changes go to the network (sync) only while the user is logged in.
        contentResolver.notifyChange(basketUrl, null, Services.getCommunityManager().isLoggedIn());
    }
}
