/*
 * Holds only the Listener callbacks that a planner fragment uses to show a message and to pass its
 * tour's activity selection up to the host.
 */
package de.mirorix.fragments;

import de.mirorix.activity.ActivitySelection;

/**
 * The planner fragments report to the activity hosting them through its Listener.
 */
public interface PlannerFragment {

	interface Listener {

		/** Shows the string resource as a message to the user. */
		void showMessage(int messageResId);

		/** The activity selection of the planned tour was loaded or changed. */
		void setActivitySelection(ActivitySelection selection);
	}
}
