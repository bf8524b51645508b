package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.objects.Ooi;

/**
 * Sync DAO for the tour content provider; each row tracks a tour's local id, web id and sync
 * state.
 */
public class MyToursSync2 extends AbstractSyncDao {
	public MyToursSync2(Context appContext) {
		super(appContext);
	}

	@Override
	protected String getContentUriString() {
		return "content://com.zendelix.eggental.mytourscontentprovider/tour";
	}

	@Override
	protected SyncItem newInstance() {
		return createTour();
	}

	@Override
	protected String[] getProjection() {
		return SyncContract.ItemColumns.itemProjection;
	}

	@Override
	protected ContentValues initialValues(String localId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("local_id", localId);
		// A local id means the server has no copy yet, so the row starts as "new"; any other id is
		// already a web id and is stored as both ids.
		if (Ooi.isLocalId(localId)) {
			// case: new tour to be created on server
			initialValues.put("sync_state", "new");
		} else {
			// case: tour will be synchronized at the next update
			initialValues.put("web_id", localId);
			initialValues.put("sync_state", "modified");
		}
		return initialValues;
	}

	/**
	 * Put a tour in the content provider, marks it as modified if it already exists.
	 * 
	 * @param id
	 *            local id
	 */
	public void queryItems(String id) {
		// Inserts when no row exists, otherwise only flags the existing row, so calling it twice
		// never creates a duplicate row.
		IdentifiableSyncItem item = (IdentifiableSyncItem) findByLocalId(id);
		if (item == null) {
			insert(id, true);
		} else {
			markModified(item);
		}
	}

	protected IdentifiableSyncItem createTour() {
		return new IdentifiableSyncItem();
	}

	public void getBaseUri() {
		// Observes the same authority the content URI uses, so changes to tour rows reach the
		// observer.
		super.registerObserver(new BasketChangeObserver("com.zendelix.eggental.mytourscontentprovider"));
	}

}
