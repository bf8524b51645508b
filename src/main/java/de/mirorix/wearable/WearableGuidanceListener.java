/*
 * Turns route guidance callbacks into SyncDispatcher.onGuidanceUpdate calls and keeps state
 * between them: whether a start is pending, the last target and off-route flag for change
 * detection, and the last tracker and progress so the stop can still carry them. The force and
 * notify flags rely on the calls coming as start, then progress, then stop.
 */
package de.mirorix.wearable;

import de.mirorix.routeguidance.GuidanceTracker;
import de.mirorix.routeguidance.RouteGuidanceListener;
import de.mirorix.routeguidance.RouteProgress;
import de.mirorix.routeguidance.TurnDirection;
import de.mirorix.tracking.TrackRecorder;

/**
 * Forwards the guidance events to the SyncDispatcher. The first progress after the start is
 * forced out, and a new crossing (or leaving the route) notifies the user on the watch.
 */
public class WearableGuidanceListener implements RouteGuidanceListener {

    private SyncDispatcher dispatcher;
    /**
     * Kept only for onGuidanceStopped, which gets no tracker of its own; it is null if guidance
     * stops before any progress.
     */
    private GuidanceTracker lastTracker;
    private RouteProgress lastProgress;
    /**
     * Compared by reference, so a new TurnDirection object for the same turn still counts as a
     * change.
     */
    private TurnDirection lastTarget;
    private boolean lastOffRoute;
    private boolean started;

    public WearableGuidanceListener(SyncDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onGuidanceStarted() {
        // There is no tracker position yet; the first progress is sent forced.
        started = true;
        lastTarget = null;
        lastOffRoute = false;
    }

    @Override
    public void onProgress(GuidanceTracker guidanceTracker, RouteProgress routeProgress) {
        boolean force = started;
        started = false;
        TurnDirection target = guidanceTracker.getCurrentTarget();
        boolean offRoute = guidanceTracker.isOffRoute();
        // The forced first progress never notifies. After it, e.g. leaving the route or reaching a
        // new target notifies once, and repeated progress with the same values does not.
        boolean notify = !force && (target != lastTarget || offRoute != lastOffRoute);
        lastTarget = target;
        lastOffRoute = offRoute;
        lastTracker = guidanceTracker;
        lastProgress = routeProgress;
        dispatcher.onGuidanceUpdate(TrackRecorder.RecorderState.STARTED, guidanceTracker, routeProgress, force, notify);
    }

    @Override
    public void onGuidanceStopped() {
        // Stop is always forced and never notifies, and sends the last known tracker and progress
        // with the STOPPED state.
        dispatcher.onGuidanceUpdate(TrackRecorder.RecorderState.STOPPED, lastTracker, lastProgress, true, false);
    }
}
