/*
 * Abstract yes/no answers about which content the project offers. Subclasses decide each one, and
 * there are no defaults.
 */
package de.mirorix.application;

/**
 * Content settings of the project, returned by AppSettings.getSettings().
 */
public abstract class ContentProviderBase {

	/** Winter content is offered now. */
	public abstract boolean isWinterContentEnabled();

	/** The user has winter content selected (a winter map is shown). */
	public abstract boolean isWinterContentSelected();

	public abstract boolean hasAnyTourTool();

	public abstract boolean hasLongDistanceHiking();

	public abstract boolean hasLongDistanceCycling();
}
