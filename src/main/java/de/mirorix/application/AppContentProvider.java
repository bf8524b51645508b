/*
 * A lazily created singleton. getInstance is synchronized so concurrent first calls share one
 * instance.
 */
package de.mirorix.application;

/**
 * App-wide content limits.
 */
public class AppContentProvider {

	private static AppContentProvider instance;

	public static synchronized AppContentProvider getInstance() {
		if (instance == null) {
			instance = new AppContentProvider();
		}
		return instance;
	}

	/** How many categories can be chosen at once in the category chooser. */
	public int getMaxCategorySelection() {
		// The limit is fixed at one, so only a single category can be chosen.
		return 1;
	}
}
