/*
 * Runs in the background to fill in a tour's missing route legs. It prepares the route holder,
 * asks the plan which leg indices are missing, requests each leg from RoutingService in order and
 * stores each result on the plan. The loop stops at the first null result or on cancellation. The
 * tour state is returned only when no leg is still missing, otherwise null.
 */
package de.mirorix.routing;

import java.util.ArrayList;

import de.mirorix.framework.LoadingTask;
import de.mirorix.model.TourState;

/**
 * A simple task for calculating routes  
 */
public class RoutingTask extends LoadingTask {

    @Override
    protected Object doInBackground(final Object[] params) {
        // Callers must pass a TourState array with at least one element; only the first is used.
        return computeRoutes((TourState[]) params);
    }
    
    protected TourState computeRoutes(final TourState... state) {
    
        final TourState tourState = state[0];
        tourState.getRouteHolder().prepare();
        final RoutePlan dataHolder = tourState.getRouteInstance();
        final ArrayList<Integer> indices = dataHolder.getMissingLegIndices(tourState.hasSpeedOverride());
        
        RoutingResult result;
        for (int index = 0, size = indices.size(); index < size && !this.isCancelled(); index++) {
            
            final int legIndex = indices.get(index);
            result = RoutingService.requestRoute(tourState.getTravelMode(), tourState.getSpeedProfile(), dataHolder.getWaypointPair(legIndex));
            if (result != null) {
                dataHolder.setLegFromResult(legIndex, result);
            } else {
                break;
            }
        }
        
        // The missing legs are queried again so that partial progress, after a failed request or
        // cancellation, yields null.
        return dataHolder.getMissingLegIndices(tourState.hasSpeedOverride()).size() == 0 ? tourState : null;
    }
}
