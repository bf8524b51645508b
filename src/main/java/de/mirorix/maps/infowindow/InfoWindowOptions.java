/*
 * Pairs an info window's label with the action to run when that window is clicked.
 */
package de.mirorix.maps.infowindow;

/**
 * The action a map marker's info window offers: a label (e.g. "Details anzeigen") and what
 * happens when it is chosen.
 */
public class InfoWindowOptions {

	private final String label;

	private final Runnable action;

	/**
	 * The action is stored as given and runs on the thread that calls run.
	 */
	public InfoWindowOptions(String label, Runnable action) {
		this.label = label;
		this.action = action;
	}

	/** What the info window's click does. */
	public void run() {
		action.run();
	}
}
