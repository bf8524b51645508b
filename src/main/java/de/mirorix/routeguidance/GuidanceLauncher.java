/*
 * Decides whether a tour can be guided and starts guidance for it. startGuidance first requests
 * the location permission and then requires GPS. A tour saved offline, or a cache that uses a
 * separate tile database, opens RouteGuidanceActivity directly. Every other tour goes through
 * checkOfflineAndStart, which binds SaveOfflineService to see whether this tour is still
 * downloading and asks the user in a dialog before launching. startGuidanceForId loads the tour in
 * the background first, marks it saved offline when its id is among the client's offline ids, and
 * then takes the same path.
 */
package de.mirorix.routeguidance;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.application.PermissionRequester;
import de.mirorix.application.Services;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RoutingView;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.saveoffline.SaveOfflineService;
import de.mirorix.views.DialogListeners;

import java.util.Set;

public class GuidanceLauncher {


	/**
	 * Short-circuits so poi is only dereferenced when navigation is enabled; true only for a tour
	 * with geometry and when the context is not already a RoutingView.
	 */
	public static boolean canStartGuidance(Context context, DetailedTourOrPoi poi) {
		return AppSettings.isNavigation() &&
				poi.isTour() &&
				poi.hasGeometry() &&
				!(context instanceof RoutingView);
	}


	public static void startGuidance(final BaseActivity activity, final DetailedTourOrPoi poi) {
		// The GPS check and the launch run inside the callback, after the location permission
		// request has finished.
		activity.requestPermission(PermissionRequester.Permission.LOCATION, new PermissionRequester.OnFinishedListener() {
			@Override
			public void onFinished() {
				if (LocationTracker.getInstance().isGpsEnabled()) {
					// Offline-saved tours and a separate tile database skip the save-offline
					// prompt; every other case goes through the SaveOfflineService check.
					if (poi.isSavedOffline() || Services.getCachePreferences().useSeparateTileDatabase())
						launchGuidanceActivity(activity, poi);
					else
						checkOfflineAndStart(activity, poi);
				} else {
					// Two localized messages joined by a space and shown as one long toast.
					String message = activity.getString(R.string.GPS_ist_deaktiviert_) + " " + activity.getString(R.string.Bitte_GPS_aktivieren__um_die_Navigation_starten_zu_koennen);
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	public static void startGuidanceForId(final BaseActivity activity, final String id) {
		// A null id returns silently, with no toast and no background load.
		if (id == null)
			return;

		new ActivityLoadingTask<String, Void, DetailedTourOrPoi>(activity) {
			@Override
			protected DetailedTourOrPoi doInBackground(String... params) {
				return loadPoi(params);
			}

			@Override
			protected void onPostExecute(DetailedTourOrPoi detailedTourOrPoi) {
				showResult(detailedTourOrPoi);
			}

			protected DetailedTourOrPoi loadPoi(String... params) {
				final ApiClient apiClient = ApiClient.getInstance(activity);
				// params[0] is the id passed to executeOnPool; a null result is handed on to
				// showResult as the error case.
				final DetailedTourOrPoi loaded = apiClient.loadTourOrPoi(params[0]);
				if (loaded != null)
					loaded.setSavedOffline(apiClient.getOfflineIds().contains(loaded.getId()));
				return loaded;
			}

			protected void showResult(DetailedTourOrPoi result) {
				// Runs the ActivityLoadingTask post-execute handling before branching; a null
				// result means the load failed, and the user sees a connection error toast.
				super.onPostExecute(result);
				if (result != null) {
					GuidanceLauncher.startGuidance(activity, result);
				} else {
					Toast.makeText(activity, R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnPool(id);
	}

	/**
	 * The route input built from the tour travels under the extra key guidanceinput, with the tour
	 * title as header text.
	 */
	private static void launchGuidanceActivity(Activity activity, DetailedTourOrPoi poi) {
		Intent startIntent = new Intent(activity, RouteGuidanceActivity.class);
		startIntent.putExtra("guidanceinput", RouteInput.fromPoi(poi));
		IntentHeaderHelper.putHeaderText(startIntent, poi.getTitle());
		activity.startActivity(startIntent);
	}


	private static void checkOfflineAndStart(final BaseActivity activity, final DetailedTourOrPoi poi) {
		// BIND_AUTO_CREATE creates the service if needed; the connection is unbound in
		// onServiceConnected as soon as the id set has been read, so it serves as a one-time
		// query.
		activity.bindService(new Intent(activity, SaveOfflineService.class), new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				SaveOfflineService.LocalBinder binder = (SaveOfflineService.LocalBinder) service;
				SaveOfflineService saveOfflineService = binder.getService();
				Set<String> savedOffline = saveOfflineService.getOoiIds();
				activity.unbindService(this);
				// An id in the service's set counts as a download still in progress: OK only
				// closes the dialog, while the negative button starts guidance anyway. A null set
				// is treated like an empty one and leads to the save-offline prompt.
				if (savedOffline != null && savedOffline.contains(poi.getId())) {
					activity.showDialog(AlertDialogFragment.newBuilder()
							.setTitle(R.string.Hinweis)
							.setMessage(R.string.Der_Download_der_Tour_ist_noch_nicht_abgeschlossen__Es_wird_empfohlen_zu_warten_)
							.setPositiveButton(R.string.ok).setNegativeButton(R.string.Trotzdem_starten),
							DialogListeners.create(new DialogResults.ResultHandler() {
								@Override
								public boolean onResult(int dialogId, DialogResults.ButtonAction buttonAction, Intent resultIntent) {
									if (buttonAction == DialogResults.ButtonAction.NEGATIVE)
										launchGuidanceActivity(activity, poi);
									return true;
								}
							})
					);
				} else {
					activity.showDialog(AlertDialogFragment.newBuilder()
							.setTitle(R.string.Hinweis)
							.setMessage(R.string.Save_Offline_Hint)
							.setPositiveButton(R.string.Offline_speichern).setNegativeButton(R.string.Spaeter),
							DialogListeners.create(new DialogResults.ResultHandler() {
								@Override
								public boolean onResult(int dialogId, DialogResults.ButtonAction buttonAction, Intent resultIntent) {
									// Positive starts the offline save without starting guidance,
									// negative starts guidance without saving, and any other
									// action does nothing; returning true reports the result as
									// handled.
									switch (buttonAction) {
										case POSITIVE:
											startOfflineSave(activity);
											break;
										case NEGATIVE:
											launchGuidanceActivity(activity, poi);
											break;
										default:
											break;
									}
									return true;
								}
							})
					);
				}
			}
		}, Context.BIND_AUTO_CREATE);
	}

	private static void startOfflineSave(BaseActivity activity) {
		SaveOfflineLauncher.saveOffline(activity, false);
	}

}
