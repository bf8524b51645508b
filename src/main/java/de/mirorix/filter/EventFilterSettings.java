package de.mirorix.filter;

import java.util.List;

/**
 * Read-only view of an event filter; it is implemented by both stored preferences and the dialog's
 * working copy.
 */
public interface EventFilterSettings {
	/**
	 * @return The selected start date
	 */
	long getDateFrom();

	/**
	 * @return The selected end date
	 */
	long getDateTo();

	/**
	 * @return List of selected property tags
	 */
	List<String> getSelectedPropertyTags();
}
