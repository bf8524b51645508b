/*
 * Shows whether a background sync is running for a list of content authorities by toggling a
 * rotating spinner view and a status text. One SyncStatusObserver does the work: when notified it
 * moves to the activity's UI thread, asks SyncManager.isSyncing for each authority until one is
 * active, then updates the spinner, the text and an optional callback. start() runs that check
 * once right away and then registers the observer for active-sync changes, and stop() unregisters
 * it.
 */
package de.mirorix.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.zendelix.eggental.R;
import de.mirorix.application.Services;

import java.util.ArrayList;

/**
 * Indicator for sync status
 *
 */

public class SyncIndicator {

	private Context context;
	private ArrayList<String> authorities;
	private SyncStatusObserver statusObserver;
	private View spinnerView;
	private View syncView;
	private Object statusListenerHandle;
	private RotateAnimation spinAnimation;
	private TextView statusText;

	public interface SyncStatusCallback {
		public void onSyncStateChanged(boolean isSyncing);
	}

	private SyncStatusCallback statusCallback;

	public SyncIndicator(Activity activity) {
		// Starts with the basket authority and adds four more, so the indicator reacts to activity
		// in any of the five providers.
		this(activity, "com.zendelix.eggental.basketcontentprovider");
		addAuthority("com.zendelix.eggental.mytourscontentprovider");
		addAuthority("com.zendelix.eggental.mycommentscontentprovider");
		addAuthority("com.zendelix.eggental.myconditionscontentprovider");
		addAuthority("com.zendelix.eggental.mypurchasescontentprovider");
		
	}

	public SyncIndicator(Activity activity, String authority) {
		context = activity;
		authorities = new ArrayList<>();
		addAuthority(authority);
		statusObserver = new SyncStatusObserver() {
			@Override
			public void onStatusChanged(int which) {
				// The observer can be called off the UI thread, so every view update is posted
				// through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						boolean syncing = false;
						// Stops at the first authority found syncing; if none is syncing, the flag
						// stays false.
						for (String authority : authorities) {
							syncing = SyncManager.isSyncing(authority);
							if (syncing)
								break;
						}
						updateSpinner(syncing);
						updateStatusText(syncing);
						if (statusCallback != null) {
							statusCallback.onSyncStateChanged(syncing);
						}
					}
				});
			}
		};
	}

	/** Add an authority to listen to for state changes. */
	public void addAuthority(String authority) {
		authorities.add(authority);
	}

	public void setSpinnerView(View spinnerView, boolean setAnimation) {
		this.spinnerView = spinnerView;
		if (setAnimation) {
			// One full turn around the view's own centre (0.5, 0.5 relative) every 2500 ms,
			// repeated without end (-1) at constant speed.
			spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			spinAnimation.setDuration(2500);
			spinAnimation.setRepeatCount(-1);
			spinAnimation.setInterpolator(new LinearInterpolator());
		}
		// Hides the spinner until the first status check.
		updateSpinner(false);
	}

	public void setSyncView(View syncView, TextView statusText) {
		this.syncView = syncView;
		this.statusText = statusText;
		updateStatusText(false);
	}

	public void setStatusCallback(SyncStatusCallback callback) {
		statusCallback = callback;
	}

	public void start() {
		// Runs the check once before registering, so the views show the current state without
		// waiting for a change; the observer ignores the argument.
		statusObserver.onStatusChanged(0);
		statusListenerHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, statusObserver);
	}

	public void stop() {
		// The null check lets stop run twice, or before start, without error.
		if (statusListenerHandle != null) {
			ContentResolver.removeStatusChangeListener(statusListenerHandle);
			statusListenerHandle = null;
		}
	}

	private void updateSpinner(boolean syncing) {
		if (spinnerView != null) {
			if (syncing) {
				// Attaches the animation only when none is set, so repeated syncing notifications
				// do not restart it.
				if (spinAnimation != null && spinnerView.getAnimation() == null) {
					spinnerView.setAnimation(spinAnimation);
				}
				spinnerView.setVisibility(View.VISIBLE);
			} else {
				spinnerView.setVisibility(View.GONE);
				if (spinAnimation != null) {
					spinnerView.setAnimation(null);
				}
			}
		}
	}

	private void updateStatusText(boolean syncing) {
		if (statusText != null) {
			// If sync is disabled, the whole sync view is hidden and the text is left unchanged.
			boolean visible = Services.getCommunityManager().isSyncEnabled();
			syncView.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible) {
				if (syncing) {
					statusText.setText(context.getString(R.string.Synchronisieren) + "...");
				} else {
					statusText.setText(Services.getCommunityManager().getSyncStatusText(context,authorities));
				}
			}
		}
	}
}
