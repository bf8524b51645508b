/*
 * Gets one location for an activity and hands it to a callback. A location already cached by
 * LocationTracker is delivered at once. Otherwise it registers a one-shot listener on GPS, or on
 * the network provider when GPS is off, and shows a cancelable progress dialog. On the first fix
 * it stores the fix in the tracker, stops updates, closes the dialog and calls back. setCallback
 * must be called before a result arrives for it to be delivered.
 */
package de.mirorix.location;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.PermissionUtils;

public class LocationRequester {

	private Activity activity;
	private LocationCallback callback;
	private ProgressDialog progressDialog;

	public LocationRequester(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	/**
	 * First requests the location from LocationManager (if no one is available)
	 * and notifies the callback function
	 */
	public void requestLocation() {
		// The callback runs synchronously here, before requestLocation returns.
		if (LocationTracker.getInstance().hasLocation()) {
			notifyCallback();
		} else if (PermissionUtils.hasLocationPermission(activity)) {
			final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = LocationTracker.getInstance().isGpsEnabled();
			boolean isNetworkEnabled = LocationTracker.getInstance().isNetworkEnabled();

			// With no provider enabled the user only gets a toast, and no callback follows.
			if(!isGPSEnabled && !isNetworkEnabled) {
				Toast.makeText(activity, R.string.GPS_ist_deaktiviert_, Toast.LENGTH_SHORT).show();	
			} else {
				final LocationListener listener = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						// Storing the fix in the tracker first lets notifyCallback read it back
						// through getLocation.
						LocationTracker.getInstance().updateLocation(location);
						locationManager.removeUpdates(this);

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						notifyCallback();
					}
				};

				// GPS is preferred, and the network provider is used only when GPS is off. Zero
				// time and distance ask for the first fix as soon as possible.
				if (isGPSEnabled) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, (float) 0, listener);
				} else {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, (float) 0, listener);
				}
				// Covers an activity destroyed before any fix arrives, so the listener does not
				// outlive it.
				removeUpdatesOnDestroy(locationManager, listener);

				progressDialog = ProgressDialog.show(activity, "", MyApplication.getResourceString(R.string.Standort_wird_bestimmt___), true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// Cancelling the dialog stops updates without any callback.
						locationManager.removeUpdates(listener);
					}
				});
			}
		}
	}

	private void removeUpdatesOnDestroy(final LocationManager locationManager, final LocationListener listener) {
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				// Reacts only to the activity this requester was built for, and unregisters itself
				// so it fires once.
				if (a == activity) {
					locationManager.removeUpdates(listener);
					a.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}

	private void notifyCallback() {
		if (callback != null) {
			callback.onLocationReceived(LocationTracker.getInstance().getLocation());
		}
	}

	public interface LocationCallback {
		void onLocationReceived(Location currentLocation);
	}

}
