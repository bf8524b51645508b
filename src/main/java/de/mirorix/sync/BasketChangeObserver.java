/*
 * ContentObserver tied to one authority: every change notification it receives triggers a default
 * local-to-web sync request for that authority.
 */
package de.mirorix.sync;

import android.database.ContentObserver;

/**
 * Observes a content authority of the user's own content and requests the upload of local
 * changes whenever its content changes.
 */
public class BasketChangeObserver extends ContentObserver {

	private final String authority;

	public BasketChangeObserver(String authority) {
		// With a null handler, onChange runs on the thread that delivers the notification instead
		// of being posted to a looper.
		super(null);
		this.authority = authority;
	}

	public String getAuthority() {
		return authority;
	}

	@Override
	public void onChange(boolean selfChange) {
		// selfChange is ignored, so every notification requests a sync, including one caused by
		// this app itself.
		SyncManager.requestSyncDefault(SyncManager.SyncMode.LOCAL_TO_WEB, authority);
	}
}
