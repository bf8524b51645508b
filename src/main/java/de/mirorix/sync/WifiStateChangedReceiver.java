package de.mirorix.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendelix.units.UnitFactory;

import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;

/**
 * trigger sync action if required when a new network wifi has been detected
 */
public class WifiStateChangedReceiver extends BroadcastReceiver {

    /**
     * Triggers the sync when we can
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens while logged out, whichever network is present.
        if (Services.getCommunityManager().isLoggedIn()) {
            boolean wifi = NetworkUtils.isWifi();
            // check here if time between sync is reached
            boolean intervalReached = (System.currentTimeMillis() - Services.getCommunityManager().getLastSyncTime()) > UnitFactory.timeUnits().toMillis(30.0);

            // On wifi a sync runs if one is pending or the interval since the last sync has
            // passed.
            if (wifi && (Services.getCommunityManager().isSyncPending() || intervalReached)) {
                AppLog.debug(getClass(), "wifi detected: start sync");
                SyncManager.requestSyncAll();
            } else if (!wifi && !Services.getCommunityManager().isMobileSyncEnabled() && !Services.getCommunityManager().isRoamingSyncEnabled()) {
                AppLog.debug(getClass(), "no wifi available: cancel sync");
                SyncManager.cancelAllSync();
            }
        }
    }

}
