/*
 * View callbacks for registration results, terms reading and resource-id messages, plus inherited
 * progress reporting.
 */
package de.mirorix.community;

import de.mirorix.framework.ProgressCallback;

public interface AccountView extends ProgressCallback {
	public void showRegisterResult();

	public void onReadTerms();

	public void showMessage(int messageResId);
}
