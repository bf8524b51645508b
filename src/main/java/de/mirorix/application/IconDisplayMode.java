/*
 * Lists three ways to show navigation icons. getCurrent always returns ICONGRID and never the
 * other two.
 */
package de.mirorix.application;

/**
 * How the start screen shows its navigation icons.
 */
public enum IconDisplayMode {
	ICONGRID,
	ICONGRIDTRANSPARENT,
	ICONGRIDADAC;

	/** This app shows its navigation as a plain icon grid (NavigationGridFragment). */
	public static IconDisplayMode getCurrent() {
		return ICONGRID;
	}
}
