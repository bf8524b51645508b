/*
 * Callbacks for guidance start, progress on position updates, and stop.
 */
package de.mirorix.routeguidance;

public interface RouteGuidanceListener {

    void onGuidanceStarted();

    void onProgress(GuidanceTracker guidanceTracker, RouteProgress routeProgress);

    void onGuidanceStopped();

}
