package de.mirorix.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;

import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager to request and control synchronization.
 * 
 */
public class SyncManager {

	/**
	 * Passed by name in the "sync_mode" extra and read back by SyncAdapterBase.
	 */
	public enum SyncMode {
		LOCAL_TO_WEB, WEB_TO_LOCAL, ALL
	}

	/**
	 * Non-null while the urgent-sync observer is registered; guards against registering it twice.
	 */
	private static Object statusListenerHandle = null;

	/**
	 * Enable sync for all tasks.
	 */
	public static void enableAllSync() {
		// Applies only when the user has sync enabled; otherwise the calls do nothing.
		if (Services.getCommunityManager().isSyncEnabled()) {
			setSyncable("com.zendelix.eggental.basketcontentprovider", true);
			setSyncable("com.zendelix.eggental.mycommentscontentprovider", true);
			setSyncable("com.zendelix.eggental.myconditionscontentprovider", true);
			setSyncable("com.zendelix.eggental.mytourscontentprovider", true);
			setSyncable("com.zendelix.eggental.mypurchasescontentprovider", true);
			addAccount(MyApplication.getAppContext(), getAccount());
		}
	}

	/**
	 * Disable sync for all tasks.
	 */
	public static void disableAllSync() {
		if (Services.getCommunityManager().isSyncEnabled()) {
			setSyncable("com.zendelix.eggental.basketcontentprovider", false);
			setSyncable("com.zendelix.eggental.mycommentscontentprovider", false);
			setSyncable("com.zendelix.eggental.myconditionscontentprovider", false);
			setSyncable("com.zendelix.eggental.mytourscontentprovider", false);
			setSyncable("com.zendelix.eggental.mypurchasescontentprovider", false);
			removeAccount(MyApplication.getAppContext(), getAccount());
		}
	}

	/**
	 * Request synchronization for all content. Only happens if sync settings allow.
	 */
	public static void requestSyncAll() {
		// Skipped while any sync runs, so a full round never overlaps a running one.
		if (!isAnySyncing()) {
			Bundle extras = new Bundle();
			// One shared timestamp marks the start of the whole round for every authority.
			extras.putLong("sync_start_timestamp", System.currentTimeMillis());
			requestSync(SyncMode.ALL, "com.zendelix.eggental.basketcontentprovider", extras);
			requestSync(SyncMode.ALL, "com.zendelix.eggental.mycommentscontentprovider", extras);
			requestSync(SyncMode.ALL, "com.zendelix.eggental.myconditionscontentprovider",
					extras);
			requestSync(SyncMode.ALL, "com.zendelix.eggental.mytourscontentprovider",
					extras);
			requestSync(SyncMode.ALL, "com.zendelix.eggental.mypurchasescontentprovider", extras);
		} else {
			AppLog.debug(SyncManager.class, "synchronizing still in progress");
		}
	}


	/**
	 * Check if sync for a given authority is currently active.
	 * 
	 * @param authority Authority
	 * @return True if syncing is in progress
	 */
	public static boolean isSyncing(String authority) {
		Set<String> authorities = new HashSet<String>();
		authorities.add(authority);
		return anySyncActive(authorities);
	}

	/**
	 * Check if any sync is currently active.
	 * 
	 * @return True if at least one sync is in progress
	 */
	public static boolean isAnySyncing() {
		Set<String> authorities = new HashSet<String>();
		authorities.add("com.zendelix.eggental.basketcontentprovider");
		authorities.add("com.zendelix.eggental.mycommentscontentprovider");
		authorities.add("com.zendelix.eggental.myconditionscontentprovider");
		authorities.add("com.zendelix.eggental.mytourscontentprovider");
		authorities.add("com.zendelix.eggental.mypurchasescontentprovider");
		return anySyncActive(authorities);
	}

	/**
	 * Check if sync is active for any of the given authorities.
	 * 
	 * @return True if sync is in progress
	 */

	private static boolean anySyncActive(Set<String> authorities) {
		Account account = getAccount();
		if (account != null) {
			for (String authority : authorities) {
				if (ContentResolver.isSyncActive(account, authority)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Registers the observer to indicate if sync is still running.
	 */
	private static void registerSyncObserver() {
		if (statusListenerHandle == null) {
			statusListenerHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
					new SyncStatusObserver() {
						public void onStatusChanged(int which) {
							// Unregisters itself once all syncs end, so it fires for one round
							// only.
							if (!isAnySyncing()) {
								Services.getCommunityManager().setSyncRunning(false);
								if (statusListenerHandle != null) {
									ContentResolver.removeStatusChangeListener(statusListenerHandle);
									statusListenerHandle = null;
								}
							}
						}
					});
		}
	}

	/**
	 * Request synchronization - protected version. Only to be used by sync manager.
	 * 
	 * @param mode
	 *            Sync mode
	 * @param authority
	 *            Content authority
	 * @param extras
	 *            Extras
	 */
	protected static void requestSync(SyncMode mode, String authority, Bundle extras) {
		boolean urgent = Services.getCommunityManager().isImmediateSyncRequested();
		// Without a connection, or on mobile data without permission or urgency, the request is
		// only marked pending for later.
		if (Services.getCommunityManager().isSyncEnabled() && NetworkUtils.isConnected()
				&& (NetworkUtils.isWifi() || Services.getCommunityManager().isMobileSyncAllowed() || urgent)) {

			// Copied so the caller's bundle, shared across authorities, is not changed.
			Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
			// Manual and expedited make the framework run now, ignoring its own sync settings and
			// backoff.
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			bundle.putString("sync_mode", mode.name());
			ContentResolver.requestSync(getAccount(), authority, bundle);

			// observe the sync state only for urgent requests
			if (urgent) {
				registerSyncObserver();
			}
		} else {
			Services.getCommunityManager().setSyncPending(authority, true);
		}
	}

	/**
	 * Request synchronization - default version for user request.
	 * 
	 * @param mode
	 *            Sync mode
	 * @param authority
	 *            Content authority
	 */
	protected static void requestSyncDefault(SyncMode mode, String authority) {
		requestSync(mode, authority, null);
	}

	/**
	 * Cancel all running sync tasks.
	 */
	public static void cancelAllSync() {
		ContentResolver.cancelSync(getAccount(), null);
	}

	/**
	 * Set the syncable property of a content authority.
	 * 
	 * @param authority
	 *            Authority
	 * @param syncable
	 *            Syncable (true or false)
	 */
	private static void setSyncable(String authority, boolean syncable) {
		Account a = getAccount();
		// Running syncs are cancelled before syncing is turned off.
		if (!syncable) {
			// disable any existing synchronization
			ContentResolver.cancelSync(a, authority);
		}
		ContentResolver.setIsSyncable(a, authority, syncable ? 1 : 0);
	}

	/**
	 * Get account.
	 * 
	 * @return Account
	 */
	private static Account getAccount() {
		return Services.getCommunityManager().getSyncAccount();
	}

	/**
	 * Add account to account manager.
	 * 
	 * @param account
	 *            Account
	 */
	private static void addAccount(Context context, Account account) {
		AccountManager me = AccountManager.get(context);
		me.addAccountExplicitly(account, null, null);
	}

	/**
	 * Remove account from account manager.
	 * 
	 * @param account
	 *            Account
	 */
	@SuppressLint("NewApi")
	private static void removeAccount(Context context, Account account) {
		AccountManager am = AccountManager.get(context);
		// The three-argument removeAccount is the only one below API 22.
		if (Build.VERSION.SDK_INT < 22) {
			am.removeAccount(account, null, null);
		} else {
			am.removeAccount(account, null, null, null);
		}
	}
}
