/*
 * Marker annotation without members; with no retention given, runtime reflection cannot see it.
 */
package de.mirorix.framework;

public @interface OAModel {
}
