package de.mirorix.routing;

/**
 * Callback interface to be notified of routing actions.
 */
public interface RoutingCallback {

    /** Called when the route should be refreshed. */
    public void onRefresh();
    
    /** Called when legs were cleared. */
    public void onClear();
    
    /** Called when a message should be displayed.
     * @param leg Index of the leg.
     * @param message The message which should be displayed. */
    public void onLegMessage(int leg, String message);

}
