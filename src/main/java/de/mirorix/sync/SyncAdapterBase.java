package de.mirorix.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.sync.SyncManager.SyncMode;

import java.io.SyncFailedException;

/**
 * Runs upload, then download, per the sync mode in the extras, checking a shared cancel flag that
 * subclasses must poll.
 */
public abstract class SyncAdapterBase extends AbstractThreadedSyncAdapter {

	public SyncAdapterBase(Context context, boolean autoInitialize) {
		super(context, autoInitialize);

	}

	/**
	 * Send sync status broadcast.
	 * 
	 * @param action
	 *            Action
	 * @param extras
	 *            Extras
	 */
	protected void sendSyncBroadcast(String action, Bundle extras) {
		Intent intent = new Intent(action);
		intent.putExtras(extras);
		getContext().sendBroadcast(intent);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {

		// With sync disabled the request ends without touching data.
		if (Services.getCommunityManager().isSyncEnabled()) {
			try {
				AppLog.debug(getClass(), "start synchronizing");
				synchronized (this) {
					// Cleared at the start because the adapter instance is reused across syncs.
					cancelled = false;
				}
				// An unknown sync_mode value throws IllegalArgumentException, which is not caught
				// here.
				SyncMode syncMode = extras != null ? SyncMode.valueOf(extras.getString("sync_mode",
						SyncMode.ALL.name())) : SyncMode.ALL;
				switch (syncMode) {
				case LOCAL_TO_WEB:
					syncAuthority(authority);
					break;
				case WEB_TO_LOCAL:
					syncRemoteChanges();
					break;
				case ALL:
				default:
					syncAuthority(authority);
					syncRemoteChanges();
					// save last sync time
					if (!isCancelled() && extras != null && extras.containsKey("sync_start_timestamp")) {
						saveLastSyncTime(authority, extras.getLong("sync_start_timestamp"));
					}
					break;
				}
			} catch (SyncFailedException e) {
				// On failure the framework's sync is cancelled too, so no partial state is
				// reported as done.
				e.printStackTrace();
				// cancel the running sync
				ContentResolver.cancelSync(account, authority);
			}
		}
	}

	@Override
	public void onSyncCanceled() {
		super.onSyncCanceled();
		AppLog.debug(getClass(), "onSyncCanceled()");
		synchronized (this) {
			cancelled = true;
		}
	}

	/**
	 * Synchronized because onSyncCanceled runs on another thread than the sync.
	 */
	protected boolean isCancelled() {
		synchronized (this) {
			return cancelled;
		}
	}

	/**
	 * Synchronize local content with online version.
	 * 
	 * @param authority
	 *            Authority
	 * @throws SyncFailedException
	 *             If synchronization fails
	 */
	private void syncAuthority(String authority) throws SyncFailedException {
		syncLocalChanges();

		// if we have been canceled, keep the pending flag
		if (!isCancelled()) {
			Services.getCommunityManager().setSyncPending(authority, false);
		}
	}

	/**
	 * Synchronize all local changes with the online version. To be implemented by actual sync adapter.
	 * 
	 * @throws SyncFailedException
	 *             If synchronization fails
	 */
	protected abstract void syncLocalChanges() throws SyncFailedException;

	/**
	 * Synchronize all local content with online version. To be implemented by actual sync adapter.
	 * 
	 * @throws SyncFailedException
	 *             If synchronization fails
	 */
	protected abstract void syncRemoteChanges() throws SyncFailedException;

	private void saveLastSyncTime(String authority, long startSyncTimestamp) {
		Services.getCommunityManager().setLastSyncTime(authority, startSyncTimestamp, System.currentTimeMillis());
	}

	private boolean cancelled;

}
