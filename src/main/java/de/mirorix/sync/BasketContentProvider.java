package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import de.mirorix.objects.BasketType;
import de.mirorix.sort.StringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Content provider for stored baskets
 *
 * Supported URIs:
 *   /basket/ -> all baskets
 *   /basket/<id> -> specific basket
 *   /basket/<id>/add/<content_id> -> adds content to a specific basket
 *   /basket/<id>/remove/<content_id> -> removes content from a specific basket
 *   /basket/<id>/remove -> removes the list of content from the basket.
 */
public class BasketContentProvider extends ContentProvider {

	/*
	 * URI matcher to handle all URI matching
	 */
	private static final UriMatcher uriMatcher;

	static {
		// init URI matcher: 1 all baskets, 2 one basket, 3 add content, 4 remove content, 5 clear content
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Codes 1 to 5 are the values the switch statements below branch on; changing a code means
		// changing every switch that uses it.
		uriMatcher.addURI("com.zendelix.eggental.basketcontentprovider", "basket",            1);
		uriMatcher.addURI("com.zendelix.eggental.basketcontentprovider", "basket/*",          2);
		uriMatcher.addURI("com.zendelix.eggental.basketcontentprovider", "basket/*/add/*",    3);
		uriMatcher.addURI("com.zendelix.eggental.basketcontentprovider", "basket/*/remove/*", 4);
		uriMatcher.addURI("com.zendelix.eggental.basketcontentprovider", "basket/*/remove",   5);
	}

	/**
	 * Handle to the stored baskets.
	 */
	private BasketPreferences store;

    // ========================================================================
    // Abstract methods that we need
    // ========================================================================

	@Override
	public boolean onCreate() {
		// create a new store object to get our baskets from
		store = new BasketPreferences(getContext());
		return true;
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor;

        // a null projection means all columns
        if (projection == null) {
            projection = SyncContract.BasketColumns.fullProjection;
        }

        // Only codes 1 and 2 can be queried; the add, remove and clear URIs throw here.
        switch (uriMatcher.match(uri)) {
        case 1:
            cursor = queryAllBaskets(projection, selection, args, sortOrder);
            break;

        case 2:
            cursor = queryBasket(projection, pathPair(uri).first);
            break;

        default:
            throw unsupportedUri(uri);
        }

        return cursor;
    }

    @Override
	public String getType(Uri uri) {
		String type;

		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.com.zendelix.eggental.basketcontentprovider.basket";
			break;

		case 2:
		// The add, remove and clear URIs report the single-item type, because each one acts on one
		// basket.
		case 3:
		case 4:
		case 5:
			type = "vnd.android.cursor.item/vnd.com.zendelix.eggental.basketcontentprovider.basket";
			break;

		default:
			throw unsupportedUri(uri);
		}

		return type;
	}

    @Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;

		switch (uriMatcher.match(uri)) {
		case 1:
			String newId = insertBasket(values);
			// The new id from the store is appended to the basket path, so the returned URI
			// matches code 2.
			Uri newUri = Uri.parse("content://com.zendelix.eggental.basketcontentprovider/basket/" + newId);
			result = newUri;
			break;

		default:
			throw unsupportedUri(uri);
		}

		return result;
	}

    @Override
	public int delete(Uri uri, String where, String[] args) {
		int result;

		switch (uriMatcher.match(uri)) {
		case 1:
			// A delete on the whole collection does not delete anything; it resets sync state, and
			// "where" must be non-null or resetSynchronized throws.
			result = resetSynchronized(where);
			break;

		case 2:
			result = deleteBasket(pathPair(uri).first);
			break;

		default:
			throw unsupportedUri(uri);
		}

		return result;
	}

    @Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		int result;
		// The path is parsed before matching; any URI gives two values, empty where segments are
		// missing.
		Pair<String, String> pair = pathPair(uri);

		switch (uriMatcher.match(uri)) {
		case 2:
			// Each update returns 1 or 0 for one basket, never a count of several.
			result = updateBasket(pair.first, values) ? 1 : 0;
			break;

		case 3:
			result = updateContentIds(pair.first, pair.second, values) ? 1 : 0;
			break;

		case 4:
			result = updateNewContentIds(pair.first, pair.second, values) ? 1 : 0;
			break;

		case 5:
			result = updateBasketContents(pair.first, values) ? 1 : 0;
			break;

		default:
			throw unsupportedUri(uri);
		}

		return result;
	}

	// ========================================================================
	// Private Implementation
	// ========================================================================

    private RuntimeException unsupportedUri(Uri uri) {
        return new RuntimeException(
                "URI not supported by basket content provider. "
                        + (uri == null ? "URI is null" : uri.toString()));
    }

    // ========================================================================
	// private query implementation
	// ========================================================================

	/**
	 * Generate a cursor for all baskets
	 * @param projection the include columns
	 * @param selection the selection ("custom_types", "synchronized" or "types = ?")
	 * @param selectionArgs the basket types for the "types = ?" selection
	 * @param sortOrder the sort order of the custom baskets
	 * @return a cursor of baskets
	 */
	private Cursor queryAllBaskets(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// shall we include custom basked
		boolean includeCustom = false;

		// custom baskets are included without a selection or for custom types and synchronized
		if (selection == null || selection.equals("custom_types") || selection.equals("synchronized")) {
			// Custom baskets are included for no selection, "custom_types" or "synchronized";
			// "types = ?" sets this only when the custom id is among the args.
			includeCustom = true;
		}

		// list to store synchronizeable baskets
		List<String> syncBaskets = new ArrayList<String>();
		// No selection loads the default baskets, "synchronized" the default web baskets, and
		// "types = ?" the listed ids; any other selection loads none of them.
		if (selection == null) {
			for (BasketType bt : BasketType.defaultBaskets()) {
				syncBaskets.add(bt.getId());
			}
		}
		else if (selection.equals("synchronized")) {
			for (BasketType bt : BasketType.defaultWebBaskets()) {
				syncBaskets.add(bt.getId());
			}
		} 
		else if (selection.equals("types = ?") && selectionArgs != null) {
			for (String bt : selectionArgs) {
				if (BasketType.CUSTOM.getId().equals(bt)) includeCustom = true;
				else syncBaskets.add(bt);
			}
		}

		// construct and populate a matrix cursor object
		boolean includeContent = Arrays.asList(projection).contains("content_ids");
		List<SyncBasket> list = new ArrayList<SyncBasket>();
		
		for (String basketId : syncBaskets) {
			SyncBasket basket = store.loadBasket(basketId, includeContent);
			if (basket != null) list.add(basket);
		}
		
		// now load custom baskets if requested
		if (includeCustom) {
			list.addAll(loadBaskets(sortOrder, includeContent));
		}

		MatrixCursor cursor = new MatrixCursor(projection);
		for (SyncBasket basket : list) {
			// Only non-null baskets are added to the list, so this check never skips a row.
			if (basket != null) cursor.addRow(basketRow(projection, basket));
		}
		
		return cursor;
	}

	/**
	 * Load all of the custom baskets and optionally sort them alphabetically by title
	 * @param order the sort order
	 * @param includeContent shall we also get the content ids lists
	 * @return a list of basket objects
	 */
	private List<SyncBasket> loadBaskets(String order, boolean includeContent) {
		List<SyncBasket> list = new ArrayList<SyncBasket>();
		for (String basketId : store.getCustomBasketIds()) {
			SyncBasket basket = store.loadBasket(basketId, includeContent);
			if (basket != null) list.add(basket);
		}

		// sort list by alphabetic
		if ("alphabetic".equals(order)) {
			// Any order other than "alphabetic", including null, keeps the order of the store's
			// custom ids.
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareSyncBaskets((SyncBasket) lhs, (SyncBasket) rhs);
				}

				// Comparator for sorting 
				public int compareSyncBaskets(SyncBasket b1, SyncBasket b2) {
					StringComparator comparator = new StringComparator();
					return comparator.compareStrings(b1.getTitle(), b2.getTitle());
				}
			});
		}

		return list;
	}

	/**
	 * Load a specific basket
	 * @param projection the include columns
	 * @param basketId the basket id
	 * @return a cursor with objects in it
	 */
	private Cursor queryBasket(String[] projection, String basketId) {
		// construct and populate a matrix cursor object
		MatrixCursor cursor = new MatrixCursor(projection);
		// Scans every id for an exact match, so an unknown id gives an empty cursor rather than an
		// error.
		for (String id : store.getAllBasketIds()) {
			// exact basket id match
			if (id.equals(basketId)) {
				SyncBasket basket = store.getBasket(id);
				if (basket != null) cursor.addRow(basketRow(projection, basket));
			}
		}
		return cursor;
	}

	// ========================================================================
	// private insert implementation
	// ========================================================================

	/**
	 * Create the new basket in the data store
	 * @param values the basket object attributes
	 * @return the new basket local id
	 */
	private String insertBasket(ContentValues values) {
		// create a new basket object and populate it
		SyncBasket basket = new SyncBasket();
		// Only keys present in values are copied; absent keys keep the defaults of a new Basket.
		if (values.containsKey("title"))
			basket.setTitle(values.getAsString("title"));
		if (values.containsKey("web_id"))
			basket.setWebId(values.getAsString("web_id"));
		if (values.containsKey("content_ids"))
			basket.setContentIds(values.getAsString("content_ids"));
		if (values.containsKey("sync_state"))
			basket.setSyncState(values.getAsString("sync_state"));

		// store the basket object and report the id of it
		return store.addBasket(basket);
	}

	// ========================================================================
	// private update implementation
	// ========================================================================

	/**
	 * Handle the basket/<id>/add/<content_id> case
	 * Note that this will also do a touch on the underlying basket
	 * object with the same id.
	 * 
	 * @param basketId the basket id
	 * @param contentId the content to add
	 * @param values the basket values to update first
	 * @return true on success
	 */
	private boolean updateContentIds(String basketId, String contentId,
			ContentValues values) {
		// first update the basket values
		updateBasket(basketId, values);

		// add the content and touch the basket
		if (store.addContentIdToBasket(basketId, contentId)) {
			// A second load and save of the basket after the content change.
			touchBasket(basketId);
			return true;
		}
		return false;
	}

	/**
	 * Handle the basket/<id>/remove/<content_id> case
	 * @param basketId the basket id
	 * @param contentId the content to remove
	 * @param values the basket values to update first
	 * @return true on success
	 */
	private boolean updateNewContentIds(String basketId, String contentId,
			ContentValues values) {
		// first update the basket values
		updateBasket(basketId, values);

		// now get the touch on
		if (store.removeContentFromBasket(basketId, contentId)) {
			touchBasket(basketId);
			return true;
		}
		return false;
	}

	/**
	 * Handle the basket/<id>/remove case
	 * Note that this will also do a touch on the underlying basket
	 * object with the same id.
	 * @param basketId the basket id to clear
	 * @param values the basket values to update first
	 * @return true on success
	 */
	private boolean updateBasketContents(String basketId, ContentValues values) {
		// first update the basket values
		updateBasket(basketId, values);

		// now get the touch on
		if (store.clearBasketContents(basketId)) {
			touchBasket(basketId);
			return true;
		}
		return false;
	}

	/**
	 * Updates a basket object
	 * @param id the basket id
	 * @param values the values to update
	 * @return true on success
	 */
	private boolean updateBasket(String id, ContentValues values) {
		SyncBasket basket = store.getBasket(id);
		if (basket != null) {
			if (values.containsKey("title"))
				basket.setTitle(values.getAsString("title"));
			if (values.containsKey("web_id"))
				basket.setWebId(values.getAsString("web_id"));
			if (values.containsKey("content_ids")) {
				// Existing content ids are committed before the new list replaces them.
				basket.commitContentIds();
				basket.setContentIds(values.getAsString("content_ids"));
			}
			// The "new_content_ids" key feeds markContentRemoved and "removed_content_ids" feeds
			// markContentSynced; basketRow maps the columns the same crossed way, so both must
			// change together.
			if (values.containsKey("new_content_ids"))
				basket.markContentRemoved(values.getAsString("new_content_ids"));
			if (values.containsKey("removed_content_ids"))
				basket.markContentSynced(values.getAsString("removed_content_ids"));
			if (values.containsKey("sync_state"))
				basket.setSyncState(values.getAsString("sync_state"));
			// Returns true when the basket exists, whatever keys values held.
			store.saveBasket(basket);
			return true;
		}
		return false;
	}

	/**
	 * Saves a stored basket object again without changing it
	 * 
	 * @param basketId the basket to touch
	 * @return true on success
	 */
	private boolean touchBasket(String basketId) {
		SyncBasket basket = store.getBasket(basketId);
		if (basket != null) {
			store.saveBasket(basket);
			return true;
		}
		return false;
	}

	// ========================================================================
	// private delete implementation
	// ========================================================================

	/**
	 * Resets the sync state of the stored baskets after a synchronization.
	 * @param completion the delete where clause completion string
	 * @return the number of stored baskets
	 */
	private int resetSynchronized(String completion) {
		Set<String> ids = store.getAllBasketIds();
		// Any completion other than "synchronized" changes nothing but still returns the full
		// count.
		if (completion.equals("synchronized")) {
			for (String id : ids) {
				BasketType type = BasketType.getById(id);
				SyncBasket basket = store.getBasket(id);
				// skip the basket types OWNTOURS, MYROUTES, MYTRACKS and RECENT
				if (basket != null && !(type.equals(BasketType.OWNTOURS) || type.equals(BasketType.MYROUTES) || type.equals(BasketType.MYTRACKS) || type.equals(BasketType.RECENT))) {
					basket.commitContentIds();
					// This state is always overwritten below, or the basket is removed.
					basket.setSyncState("synchronized");

					// a custom basket for which hasNoAddedContent() is false is removed from the store
					boolean isCustom = type.equals(BasketType.CUSTOM);
					// A custom basket is removed when hasNoAddedContent() is false, and is
					// otherwise reset with an empty web id and state "new".
					if (isCustom && (!basket.hasNoAddedContent())) {
						store.removeBasket(id);
					} else {
						// else update the sync state
						if (isCustom) {
							basket.setWebId("");
							basket.setSyncState("new");

						} else {
							basket.setSyncState("modified");
						}

						// now save the basket
						store.saveBasket(basket);
					}
				}
			}
		}
		// The count is of all stored ids, not of the baskets changed or removed.
		return ids.size();
	}

	/**
	 * Removes an item from the content provider
	 * @param itemId the basket to kill
	 * @return 1 on success, else 0
	 */
	private int deleteBasket(String itemId) {
		return store.removeBasket(itemId) ? 1 : 0;
	}

	// ========================================================================
	// utility methods
	// ========================================================================

	/**
	 * Generates a row containing all of the returned values the holder
	 * is requesting in the projection array
	 * @param projection the requested columns
	 * @param basket the basket to read the values from
	 * @return the row values in projection order
	 */
	private Object[] basketRow(String[] projection, SyncBasket basket) {
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			String column = projection[i];

			// now extract from the set of columns
			if (column.equals("title"))
				row[i] = basket.getTitle();
			else if (column.equals("local_id"))
				row[i] = basket.getLocalId();
			else if (column.equals("web_id"))
				row[i] = basket.getWebId();
			else if (column.equals("content_ids"))
				row[i] = basket.getContentIdsString();
			else if (column.equals("new_content_ids"))
				row[i] = basket.getRemovedIdsString();
			else if (column.equals("removed_content_ids"))
				row[i] = basket.getSyncedIdsString();
			else if (column.equals("sync_state"))
				row[i] = basket.getSyncState();
		}
		return row;
	}

	/**
	 * Utility parser to process a URI to return any include paths
	 * @param uri the URI to parse
	 * @return the second and fourth path segments, empty if missing
	 */
	private static Pair<String, String> pathPair(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Example: "/basket/7/add/42" gives ("7", "42"); "/basket" gives ("", "").
		String v1 = (segments.size() > 1) ? segments.get(1) : "";
		String v2 = (segments.size() > 3) ? segments.get(3) : "";
		return new Pair<String, String>(v1, v2);
	}

}
