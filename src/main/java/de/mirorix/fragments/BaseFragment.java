package de.mirorix.fragments;

import android.support.v4.app.Fragment;

import de.mirorix.activities.BaseActivity;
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
		return isAdded() && !isRemoving() && !isDetached();
	}
}
