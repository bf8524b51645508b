/*
 * Requests Android runtime permissions for a named feature and reports the outcome to one-shot
 * listeners. requestPermissions asks the activity only for permissions not yet held and remembers
 * the pending feature. The activity must forward its permission result to handlePermissionResult,
 * which checks that every permission was granted, may show a toast, then calls finishRequest.
 * Listeners are cleared after every completion, so they must be set again before each request.
 */
package de.mirorix.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PermissionRequester {

	/**
	 * Each constant maps to its manifest permissions and, except the _OPTIONAL variants, to a
	 * message shown when access is refused.
	 */
	public enum Permission {
		CAMERA, CAMERA_SAVE_EXTERNAL, LOCATION, LOCATION_OPTIONAL, EXTERNAL_STORAGE, AUGMENTED_REALITY, TRACK_RECORDING, TRACK_RECORDING_OPTIONAL;

		public List<String> getManifestPermissions() {
			final List<String> permissions;
			switch (this) {
				case CAMERA:
					permissions = Collections.singletonList(Manifest.permission.CAMERA);
					break;
				case CAMERA_SAVE_EXTERNAL:
					permissions = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					break;
				case LOCATION:
				case LOCATION_OPTIONAL:
					permissions = Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION);
					break;
				case EXTERNAL_STORAGE:
					permissions = Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					break;
				case AUGMENTED_REALITY:
					permissions = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
					break;
				case TRACK_RECORDING:
				case TRACK_RECORDING_OPTIONAL:
					permissions = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					break;
				default:
					permissions = new ArrayList<>();
			}
			return permissions;
		}

		/**
		 * The _OPTIONAL variants map to resource 0, so they never trigger the refusal toast.
		 */
		public boolean hasMessage() {
			return getMessageResource() > 0;
		}

		@StringRes
		public int getMessageResource() {
			final int resource;
			switch (this) {
				case CAMERA:
					resource = R.string.Keine_Verbindung_zur_Kamera_moeglich;
					break;
				case CAMERA_SAVE_EXTERNAL:
					resource = R.string.Zugriff_auf_Kamera_oder_externen_Speicher_nicht_moeglich;
					break;
				case LOCATION:
					resource = R.string.Keine_Standortermittlung_moeglich;
					break;
				case EXTERNAL_STORAGE:
					resource = R.string.Zugriff_auf_externen_Speicher_nicht_moeglich;
					break;
				case AUGMENTED_REALITY:
					resource = R.string.Zugriff_auf_Standort_oder_Kamera_nicht_moeglich_;
					break;
				case TRACK_RECORDING:
					resource = R.string.Zugriff_auf_Standort_oder_externen_Speicher_nicht_moeglich;
					break;
				default:
					resource = 0;
			}
			return resource;
		}
	}


	public interface OnResultListener {
		void onResult(PermissionStatus status);
	}

	public interface OnFinishedListener {
		void onFinished();
	}

	/**
	 * Inner class that queries the current grant state on every call instead of keeping a
	 * snapshot.
	 */
	public class PermissionStatus {
		private Context context;
		public PermissionStatus(Context context) {
			this.context = context;
		}
		public boolean hasCamera() {
			return PermissionUtils.hasCameraPermission(context);
		}
		public boolean hasLocation() {
			return PermissionUtils.hasLocationPermission(context);
		}
		public boolean hasStorage() {
			return PermissionUtils.hasStoragePermission(context);
		}
		public boolean hasCameraAndLocation() {
			return hasCamera() && hasLocation();
		}
		public boolean hasStorageAndLocation() {
			return hasStorage() && hasLocation();
		}
	}

	/**
	 * Sent with the request and matched in handlePermissionResult to recognise its answer. Results
	 * with other codes return false, so the activity can handle them itself.
	 */
	private static final int REQUEST_PERMISSIONS = 15510;

	private BaseActivity activity;
	private OnResultListener resultListener;
	private OnFinishedListener finishedListener;
	/**
	 * Set only while a system request is outstanding and cleared as soon as its result arrives.
	 */
	private Permission pendingPermission;

	public PermissionRequester(BaseActivity activity) {
		this.activity = activity;
	}

	public PermissionRequester setResultListener(OnResultListener l) {
		this.resultListener = l;
		return this;
	}

	public PermissionRequester setFinishedListener(OnFinishedListener l) {
		this.finishedListener = l;
		return this;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		AppLog.debug(getClass(), "onRequestPermissionsResult");
		boolean handled = true;
		switch (requestCode) {
			case REQUEST_PERMISSIONS: {
				final Permission permission = pendingPermission;
				pendingPermission = null;
				boolean granted = true;
				for (int result : grantResults) {
					granted &= result == PackageManager.PERMISSION_GRANTED;
				}
				AppLog.debug(getClass(), "accepted: " + granted);
				if (granted) {
					finishRequest(true);
				} else if (permission != null) {
					boolean showRationale = false;
					if (permission.hasMessage()) {
						for (String permissionName : permissions) {
							//Check, if permission rationale dialog will be shown to decide on
							//whether permission has been denied permanently or it does not have
							//been given yet.
							if (!activity.shouldShowRequestPermissionRationale(permissionName)) {
								showRationale = true;
								break;
							}
						}
					}
					// The toast joins the feature's message and the requirement text with a space
					// and ends with a period.
					if (showRationale) {
						ThreadUtils.showToast(activity, String.format(Locale.getDefault(), "%s %s.", activity.getString(permission.getMessageResource()), activity.getString(R.string.Berechtigung_erforderlich)));
					}
					finishRequest(false);
				}
				break;
			}
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * Below Android M, or when every needed permission is already held, the request finishes at
	 * once as granted without asking the system.
	 */
	public void requestPermissions(Permission permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionsToAsk = new ArrayList<>();

			for (String name : permission.getManifestPermissions()) {
				if (!PermissionUtils.hasPermission(activity, name)) {
					permissionsToAsk.add(name);
				}
			}
			if (permissionsToAsk.size() == 0) {
				finishRequest(true);
			} else {
				pendingPermission = permission;
				activity.requestPermissions(permissionsToAsk.toArray(new String[permissionsToAsk.size()]), REQUEST_PERMISSIONS);
			}
		} else {
			finishRequest(true);
		}
	}

	/**
	 * The result listener is notified on both outcomes, the finished listener only on a grant.
	 * Both are then cleared, so a later request cannot fire stale callbacks.
	 */
	private void finishRequest(boolean granted) {
		if (resultListener != null) {
			resultListener.onResult(new PermissionStatus(activity));
		}
		if (granted && finishedListener != null) {
			finishedListener.onFinished();
		}
		resultListener = null;
		finishedListener = null;
	}
}
