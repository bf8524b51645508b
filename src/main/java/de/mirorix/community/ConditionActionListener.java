/*
 * Callbacks that ConditionFragment uses to reach the activity hosting the condition form.
 */
package de.mirorix.community;

/**
 * Host of ConditionFragment: shows its validation and error messages and learns when a condition
 * was sent.
 */
public interface ConditionActionListener {
	public void showMessage(int messageResId);

	public void onSubmitStarted();
}
