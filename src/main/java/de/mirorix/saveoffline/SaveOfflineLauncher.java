/*
 * Decides whether the current activity's objects can be saved offline and, if so, launches
 * SaveOfflineActivity with them. saveOffline first resets the "saveOffline" intent extra. It then
 * shows the migration prompt, shows a notice when tracking is enabled, requests storage
 * permission, or goes straight to confirmAndSave. If the permission result arrives while the
 * activity is in the background, it sets the extra to true instead of saving. confirmAndSave casts
 * the activity to OoiSource, so callers must pass one.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults.ButtonAction;
import com.zendelix.framework.dialog.DialogResults.ResultHandler;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.PermissionRequester;
import de.mirorix.application.Services;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.maps.Layer;
import de.mirorix.maps.LayerGroup;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.routing.RoutingView;
import de.mirorix.views.DialogListeners;

public class SaveOfflineLauncher {

    public static boolean canSaveOffline(BaseActivity act, DetailedTourOrPoi target) {
        // Requires offline mode and a geolocation, and is never allowed from a routing view.
        return AppSettings.getFlags().isOfflineMode() && target.hasGeolocation() && !(act instanceof RoutingView);
    }

    public static void saveOffline(final BaseActivity act, final boolean considerMapSelection) {
        if (act.getIntent() != null) {
            // Reset first. It is set to true again only when the permission callback finds the
            // activity out of the foreground.
            act.getIntent().putExtra("saveOffline", false);
        }
        if (Services.getCachePreferences().useSeparateTileDatabase()) {
            StorageManager2.showMigrationPrompt(act);
        } else if (AppSettings.getFlags().isTrackingEnabled()) {
            // The disabled-maps text is chosen only when map download is disabled and the device
            // is connected; otherwise the generic failure text is shown.
            boolean mapsDisabled = Services.getMapPreferences().isMapDownloadDisabled() && NetworkUtils.isConnected();
            act.showMessage(R.string.Hinweis,
                    mapsDisabled ? R.string.Der_Download_von_Karten_ist_deaktiviert_ : R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
        } else if (Services.getCachePreferences().isExternalStorageActive() && !PermissionUtils.hasStoragePermission(act)) {
            act.requestPermission(PermissionRequester.Permission.EXTERNAL_STORAGE, new PermissionRequester.OnFinishedListener() {
                @Override
                public void onFinished() {
                    if (act.isInForeground()) {
                        confirmAndSave(act, considerMapSelection);
                    } else {
                        if (act.getIntent() != null) {
                            act.getIntent().putExtra("saveOffline", true);
                        }
                    }
                }
            });
        } else {
            confirmAndSave(act, considerMapSelection);
        }
    }

    /**
     * completeOffline only decides whether a confirmation dialog comes first. The map-selection
     * flag passed on is taken from the source's isComplete(). Nothing happens when the source
     * returns no objects.
     */
    private static void confirmAndSave(final BaseActivity act, final boolean completeOffline) {
        final OoiSource ooiSource = (OoiSource) act;
        final Ooi[] oois = ooiSource.getOois();
        final boolean considerMapSelection = ooiSource.isComplete();
        if (oois != null) {
            if (completeOffline) {
                act.showDialog(AlertDialogFragment.newBuilder()
                        .setTitle(R.string.Hinweis)
                        .setMessage(R.string.Save_Contents_Description)
                        .setPositiveButton(R.string.ok)
                        .setNegativeButton(R.string.Abbrechen),
                        DialogListeners.wrap(new ResultHandler() {

                            @Override
                            public boolean onResult(int id, ButtonAction action, Intent data) {
                                // Only the positive button starts the save; cancelling does
                                // nothing.
                                if (action == ButtonAction.POSITIVE) {
                                    startSaveService(act, oois, considerMapSelection);
                                }
                                return true;
                            }
                        }));
            } else {
                startSaveService(act, oois, considerMapSelection);
            }
        }
    }

    private static void startSaveService(Context context, Ooi[] oois, boolean considerMapSelection) {
        if (oois != null) {
            // The avalanche notice is shown only when map selection is considered and the
            // avalanche report layer is selected; the save still proceeds.
            if (considerMapSelection) {
                LayerGroup mapLayerGroup = MapManager.getInstance().getLayerGroup();
                if (mapLayerGroup != null) {
                    Layer avalancheLayer = mapLayerGroup.findChild(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER);
                    if (avalancheLayer != null && avalancheLayer.isSelected()) {
                        Toast.makeText(context, R.string.Hinweis__Die_aktuelle_Lawinenlage_steht_offline_nicht_zur_Verfuegung, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            // The activity receives the content download mode, the objects and the map-selection
            // flag under these extra keys.
            Intent intent = new Intent(context, SaveOfflineActivity.class);
            intent.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_CONTENT);
            intent.putExtra("ooi_array", oois);
            intent.putExtra("consider_user_map_selection", considerMapSelection);
            context.startActivity(intent);
        }
    }

}
