/*
 * Contract for objects that can be told to refresh themselves.
 */
package de.mirorix.routing;

public interface Refreshable {

    public void refresh();
}
