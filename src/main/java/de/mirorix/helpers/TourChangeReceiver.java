/*
 * Base receiver that turns two app broadcasts into callbacks: a tour id change and a tour saved
 * offline. Subclasses override the empty hooks they need and register with the filter from
 * createFilter, which lists both actions.
 */
package de.mirorix.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class TourChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action == null) {
			return;
		}

		AppLog.debug(this.getClass(), "Broadcast: received " + action);
		if (action.equals("de.mirorix.intent.action.TOUR_ID_CHANGED")) {
			final String oldId = intent.getStringExtra("old_id");
			final String newId = intent.getStringExtra("id");
			// An id change is reported only when both extras are present and differ.
			if (newId != null && oldId != null && !newId.equals(oldId)) {
				onTourIdChanged(oldId, newId);
			}
		} else if (action.equals("de.mirorix.intent.action.SAVED_OFFLINE") && intent.hasExtra("id")) {
			onOfflineSaved(intent.getStringExtra("id"));
		}
	}

	public IntentFilter createFilter(final String... ignoreActionList) {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("de.mirorix.intent.action.SAVED_OFFLINE");
		intentFilter.addAction("de.mirorix.intent.action.TOUR_ID_CHANGED");
		return intentFilter;
	}

	public void onOfflineSaved(String id) {

	}

	public void onTourIdChanged(String oldId, String newId) {
	}
}
