/*
 * Turns a chosen menu item into a started activity: doInBackground asks UriNavigator for an Intent
 * matching the item's uri and title, and onPostExecute launches it. When the intent carries a
 * REQUEST_AR_PERMISSION extra, the augmented-reality permission is requested first.
 */
package de.mirorix.links;

import android.content.Intent;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.PermissionRequester;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.helpers.AppLog;

public class NavigationIntentTask extends ActivityLoadingTask {

	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first item is used.
		return resolveIntent((NavMenuItem[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverIntent((Intent) result);
	}

	public NavigationIntentTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected void onCancelRequested() {
		cancel(true);
	}

	/**
	 * Returns null when no handler builds an intent, and deliverIntent then does nothing.
	 */
	protected Intent resolveIntent(NavMenuItem... params) {
		NavMenuItem menuPoint = params[0];

		// Load the data
		String url = menuPoint.getUri();
		Intent result = UriNavigator.buildIntent(getActivity(), url, menuPoint.getTitle());
		if (result != null) {
			AppLog.error(getClass(), "trying to start activity "+result.toUri(0)+" for uri " + url);
		} else {
			AppLog.error(getClass(), "no intent found for uri " + url);
		}
		return result;
	}

	protected void deliverIntent(final Intent intent) {
		// The base class gets the result before any launch.
		super.onPostExecute(intent);
		if (intent != null) {
			if (intent.hasExtra("REQUEST_AR_PERMISSION")) {
				// The launch is deferred to onFinished, so the activity starts only after the
				// permission request completes.
				getActivity().requestPermission(PermissionRequester.Permission.AUGMENTED_REALITY, new PermissionRequester.OnFinishedListener( ) {
					
					@Override
					public void onFinished() {
						launchIntent(intent);						
					}
				});		
			} else {
				launchIntent(intent);
			}
		}

	}
	
	/**
	 * The ACTIVITY_RESULT_KEY value becomes the request code, defaulting to 0. Any exception while
	 * starting shows a toast instead of propagating.
	 */
	private void launchIntent(Intent intent) { 
		try {
			if (intent.hasExtra("ACTIVITY_RESULT_KEY")) {
				getActivity().startActivityForResult(intent, intent.getIntExtra("ACTIVITY_RESULT_KEY", 0));
			} else { 
				getActivity().startActivity(intent);
			} 
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
