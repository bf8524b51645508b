/*
 * Builds a GuidanceTracker for a RouteInput as a ParallelTask and hands it to a callback.
 * loadRoute creates the tracker from the geometry, requests crossings from RoutingService when the
 * input has none, attaches the input and primes the tracker without a position. onRouteLoaded
 * delivers the result, and cancellation delivers null.
 */
package de.mirorix.routeguidance;

import com.zendelix.async.ParallelTask;

import de.mirorix.helpers.AppLog;
import de.mirorix.routing.RoutingService;
import de.mirorix.tracking.TrackRecorder;

public class RouteLoadTask extends ParallelTask<RouteInput, Void, GuidanceTracker> {

    public interface RouteLoadCallback {

        void onLoaded(GuidanceTracker routeData);

    }

    private RouteLoadCallback callback;

    public RouteLoadTask(RouteLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected GuidanceTracker doInBackground(RouteInput... params) {
        return loadRoute(params);
    }

    @Override
    protected void onPostExecute(GuidanceTracker guidanceTracker) {
        onRouteLoaded(guidanceTracker);
    }

    protected GuidanceTracker loadRoute(RouteInput... params) {
        // Only the first input is used, and any crossings found are written into that same input
        // object.
        RouteInput input = params[0];

        GuidanceTracker tracker = new GuidanceTracker(input.getGeometry());
        // Attempt to load the crossings for the current geometry.
        if (!input.hasCrossings()) {
            Crossings crossings = RoutingService.requestCrossings(input.getGeometry());
            // A null response leaves crossings absent; the tracker is still built and delivered.
            if (crossings != null) {
                AppLog.debug(getClass(), "loaded crossings for geometry");
                input.setCrossings(crossings.getCrossings());
            } else {
                AppLog.debug(getClass(), "crossings could not be loaded");
            }
        }

        tracker.setGuidanceInput(input);
        tracker.updatePosition((TrackRecorder) null /* Explicitly ignore the current position!*/);

        return tracker;
    }

    protected void onRouteLoaded(GuidanceTracker route) {
        AppLog.debug(getClass(), "finished initializing the route");

        if (callback != null) {
            callback.onLoaded(route);
        }
    }

    @Override
    protected void onCancelled() {
        AppLog.debug(getClass(), "initializing the route was canceled");

        if (callback != null) {
            // A null result tells the callback that loading ended without a route.
            callback.onLoaded(null);
        }
    }

}
