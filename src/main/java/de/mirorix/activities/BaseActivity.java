/*
 * Wraps the screens' shared chores around the activity lifecycle: alive is set in onCreate and
 * cleared in onDestroy, inForeground follows onResume and onPause, and isActive and the dialog
 * target read these flags. Fragments added here carry their class name as tag, which the lookups
 * use. Each permission request gets a new PermissionRequester that onRequestPermissionsResult
 * consults. Every alert dialog goes through the private showDialog, and results under
 * REQUEST_CONFIRM_DISCARD return to onDialogResult.
 */
package de.mirorix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;

import de.mirorix.application.PermissionRequester;
import de.mirorix.format.FormatterFactory;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.saveoffline.SaveOfflineLauncher;

/**
 * Base of the app's screens: fragment lookup by class, runtime permissions through
 * PermissionRequester, a loading message and the lifecycle flags the tasks check before touching
 * the UI.
 */
public abstract class BaseActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogHandler {

	/**
	 * Request code of the dialog shown by showConfirmDialog.
	 */
	private static final int REQUEST_CONFIRM_DISCARD = 9001;

	private boolean alive;
	private boolean inForeground;
	/**
	 * The requester of the latest request; a new request replaces it, so only the latest one is
	 * asked to handle a result.
	 */
	private PermissionRequester permissionRequester;
	/**
	 * The progress dialog currently tracked, or null; hideLoadingMessage dismisses and clears it.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
		// a save offline whose storage permission was answered while this screen was paused
		if (getIntent() != null && getIntent().getBooleanExtra("saveOffline", false)) {
			SaveOfflineLauncher.saveOffline(this, true);
		}
	}

	@Override
	protected void onPause() {
		inForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		alive = false;
		// Dismisses a still shown progress dialog so none stays tied to the destroyed activity.
		hideLoadingMessage();
		super.onDestroy();
	}

	/**
	 * True while the activity is neither destroyed nor finishing.
	 */
	public boolean isActive() {
		return alive && !isFinishing();
	}

	/**
	 * True from onCreate until onDestroy.
	 */
	public boolean isAlive() {
		return alive;
	}

	/**
	 * True between onResume and onPause.
	 */
	public boolean isInForeground() {
		return inForeground;
	}

	/**
	 * Called before a fragment transaction of the subclasses is committed.
	 */
	protected void onBeforeFragmentTransaction() {
	}

	/**
	 * Creates a fragment of the given class with the activity's extras as its arguments, or null
	 * when the class cannot be instantiated.
	 */
	public <T extends Fragment> Fragment createFragment(Class<T> fragmentClass) {
		try {
			// newInstance needs an accessible no-argument constructor; any failure while creating
			// ends in the null return.
			Fragment fragment = fragmentClass.newInstance();
			if (getIntent() != null && getIntent().getExtras() != null) {
				// The extras are copied into a new Bundle, so the fragment's arguments are a
				// separate bundle from the intent's extras.
				fragment.setArguments(new Bundle(getIntent().getExtras()));
			}
			return fragment;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds a fragment without a container, tagged with its class name.
	 */
	public void addFragment(Fragment fragment) {
		onBeforeFragmentTransaction();
		// The class name as tag is what findFragment looks up; a second fragment of the same class
		// would share that tag.
		getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commit();
	}

	/**
	 * Finds a fragment added under its class name.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findFragment(Class<T> fragmentClass) {
		// Returns null when nothing was added under that tag.
		return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
	}

	/**
	 * Same lookup as findFragment: the fragments of the subclasses are added under their class
	 * name.
	 */
	public <T> T getFragment(Class<T> fragmentClass) {
		return findFragment(fragmentClass);
	}

	/**
	 * Finds a fragment by its class name tag, or else the first attached fragment of that class.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getFragmentByClass(Class<T> fragmentClass) {
		T fragment = findFragment(fragmentClass);
		if (fragment == null) {
			// Covers fragments added under another tag or into a container; the first match in the
			// manager's list wins.
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (fragmentClass.isInstance(f)) {
					return (T) f;
				}
			}
		}
		return fragment;
	}

	public void requestPermission(PermissionRequester.Permission permission, PermissionRequester.OnFinishedListener listener) {
		requestPermissions(permission, listener);
	}

	public void requestPermissions(PermissionRequester.Permission permission, PermissionRequester.OnFinishedListener listener) {
		// A new requester per call drops any earlier one still waiting for its result.
		permissionRequester = new PermissionRequester(this).setFinishedListener(listener);
		permissionRequester.requestPermissions(permission);
	}

	public void requestPermissions(PermissionRequester.Permission permission, PermissionRequester.OnResultListener listener) {
		permissionRequester = new PermissionRequester(this).setResultListener(listener);
		permissionRequester.requestPermissions(permission);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results the current requester does not claim, or every result when nothing was requested
		// yet, go to the default handling.
		if (permissionRequester == null || !permissionRequester.handlePermissionResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Shows a progress dialog with the given message, replacing one already shown.
	 */
	public void showLoadingMessage(@StringRes int messageResId, boolean cancelable) {
		// Hides first so only one dialog is tracked; once the activity is finishing or destroyed
		// nothing is shown and loadingDialog stays null.
		hideLoadingMessage();
		if (isActive()) {
			loadingDialog = ProgressDialog.show(this, "", getString(messageResId), true, cancelable);
		}
	}

	public void hideLoadingMessage() {
		if (loadingDialog != null) {
			// A dialog already dismissed, for example cancelled by the user, is only forgotten.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	public void showErrorMessage(@StringRes int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
	}

	/**
	 * A result a fragment forwards is handled as the activity's own result without data.
	 */
	public void handleResult(int requestCode, int resultCode) {
		// The data is null, so onActivityResult overrides must accept a null intent for forwarded
		// results.
		onActivityResult(requestCode, resultCode, null);
	}

	/**
	 * True when the device is online; otherwise the user is told to check the connection.
	 */
	public boolean hasAccess() {
		if (NetworkUtils.isConnected()) {
			return true;
		}
		showErrorMessage(R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);
		return false;
	}

	/**
	 * The formatters with the user's unit preferences.
	 */
	public FormatterFactory getFormatter() {
		return FormatterFactory.getInstance(this);
	}

	public FormatterFactory getFormatterProvider() {
		return getFormatter();
	}

	public String getLocalizedString(@StringRes int resId) {
		return getString(resId);
	}

	/**
	 * Shows the dialog while the activity is in the foreground; its result goes to the handler.
	 *
	 * @return whether the dialog was shown
	 */
	public boolean showDialog(AlertDialogFragment.Builder builder, AlertDialogFragment.AlertDialogHandler handler) {
		// Uses request code 0; the given handler receives the result instead of the activity.
		return showDialog(0, builder, handler);
	}

	/**
	 * Shows the dialog under a request code; its result goes to the activity when that handles
	 * dialog results.
	 */
	public boolean showDialog(int requestCode, AlertDialogFragment.Builder builder) {
		return showDialog(requestCode, builder, this);
	}

	/**
	 * A message dialog with a title and an OK button.
	 */
	public void showMessage(@StringRes int titleResId, @StringRes int messageResId) {
		// The message needs no answer, so null is passed as handler.
		showDialog(AlertDialogFragment.newBuilder().setTitle(titleResId).setMessage(messageResId).setPositiveButton(R.string.ok), null);
	}

	/**
	 * Asks whether the input should be discarded; yes closes the activity, no keeps it open.
	 */
	public void showConfirmDialog(@StringRes int titleResId, @StringRes int messageResId) {
		// The answer comes back to this activity's onDialogResult under REQUEST_CONFIRM_DISCARD.
		showDialog(REQUEST_CONFIRM_DISCARD, AlertDialogFragment.newBuilder().setTitle(titleResId).setMessage(messageResId)
				.setPositiveButton(R.string.yes).setNegativeButton(R.string.no));
	}

	/**
	 * Results of the dialogs shown under a request code; subclasses handle their own codes and pass
	 * the others on.
	 *
	 * @return true if the result was handled
	 */
	@Override
	public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
		if (requestCode == REQUEST_CONFIRM_DISCARD) {
			if (action == DialogResults.ButtonAction.POSITIVE) {
				// Only the positive button closes the screen; any other action keeps it open but
				// still counts as handled.
				finish();
			}
			return true;
		}
		// Other codes stay unhandled here, for subclasses that override this method and fall back
		// to it.
		return false;
	}

	private boolean showDialog(int requestCode, AlertDialogFragment.Builder builder, AlertDialogFragment.AlertDialogHandler handler) {
		// The target lets the dialog check the activity's state at show time and gives it the
		// support fragment manager to show in.
		return builder.create().show(new AlertDialogFragment.ShowTarget() {
			@Override
			public boolean canShow() {
				// from onCreate on (screens ask as they open) until the state is saved
				return isAlive() && !getSupportFragmentManager().isStateSaved();
			}

			@Override
			public FragmentManager getFragmentManager() {
				return getSupportFragmentManager();
			}
		}, requestCode, handler);
	}
}
