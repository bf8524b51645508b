/*
 * View that shows a refresh, displays resource-id messages and reports progress.
 */
package de.mirorix.community;

import de.mirorix.framework.ProgressCallback;

public interface RefreshView extends ProgressCallback {
	public void showRefresh();

	public void showMessage(int messageResId);
}
