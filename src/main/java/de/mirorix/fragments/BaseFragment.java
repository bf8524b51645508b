/*
 * Abstract base for fragments. It gives typed views of the host activity that return null on a
 * mismatch, checks for liveness, shows dialogs and gives access to formatters. Dialogs go through
 * the child fragment manager and are shown only while the fragment and its activity pass those
 * checks.
 */
package de.mirorix.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zendelix.framework.dialog.AlertDialogFragment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.format.FormatterFactory;
import de.mirorix.navigation2.ToolbarActivity;

/**
 * Base of the app's fragments: typed access to the hosting activity and the checks made before
 * touching it.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * The hosting activity, or null when the fragment is not attached to a BaseActivity.
	 */
	public BaseActivity getBaseActivity() {
		// Also null before attach, since getActivity is then null and instanceof is false for
		// null.
		return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
	}

	/**
	 * The hosting activity, or null when the fragment is not attached to a ToolbarActivity.
	 */
	public ToolbarActivity getToolbarActivity() {
		return getActivity() instanceof ToolbarActivity ? (ToolbarActivity) getActivity() : null;
	}

	/**
	 * True while the fragment is added to a BaseActivity that is neither destroyed nor finishing.
	 */
	public boolean isActivityAvailable() {
		return isAdded() && getBaseActivity() != null && getBaseActivity().isActive();
	}

	/**
	 * True while the fragment is added and not being removed.
	 */
	public boolean isAlive() {
		// Unlike isActivityAvailable, this looks only at the fragment's own state, not at the
		// activity.
		return isAdded() && !isRemoving() && !isDetached();
	}

	/**
	 * Shows the dialog in the fragment's child fragment manager while the fragment is alive and its
	 * activity in the foreground; the result goes to the handler.
	 *
	 * @return whether the dialog was shown
	 */
	public boolean showDialog(AlertDialogFragment dialog, AlertDialogFragment.AlertDialogHandler handler) {
		return dialog.show(new AlertDialogFragment.ShowTarget() {
			@Override
			public boolean canShow() {
				// Needs both a live fragment and a foreground BaseActivity, so a fragment hosted
				// by another activity type never shows a dialog this way.
				return isAlive() && getBaseActivity() != null && getBaseActivity().isInForeground();
			}

			@Override
			public FragmentManager getFragmentManager() {
				// The child manager ties the dialog to this fragment rather than to the activity.
				return getChildFragmentManager();
			}
		}, 0, handler);
	}

	public boolean showDialog(AlertDialogFragment.Builder builder, AlertDialogFragment.AlertDialogHandler handler) {
		// Builds the dialog from the builder and shows it under the same checks.
		return showDialog(builder.create(), handler);
	}

	/**
	 * The formatters with the user's unit preferences; the getters below name the same factory.
	 */
	public FormatterFactory getFormatterFactory() {
		return FormatterFactory.create(this);
	}

	public FormatterFactory getFormatters() {
		return getFormatterFactory();
	}

	public FormatterFactory getUnitFormatter() {
		return getFormatterFactory();
	}

	public FormatterFactory getApp() {
		return getFormatterFactory();
	}

	/**
	 * Shows the title in the hosting ToolbarActivity's toolbar.
	 */
	public void updateTitle(String title) {
		if (getToolbarActivity() != null) {
			// Does nothing when the host is not a ToolbarActivity.
			getToolbarActivity().setToolbarTitle(title);
		}
	}
}
