/*
 * Filter screen callbacks: a changed ConditionUpdate item, terms reading, and inherited progress.
 */
package de.mirorix.community;

import de.mirorix.framework.ProgressCallback;

public interface FilterView extends ProgressCallback {
	public void onFilterChanged(ConditionUpdate item);

	public void onReadTerms();
}
