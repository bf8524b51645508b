/*
 * Holds total, travelled and remaining distance and time for a session; the totals come from
 * RouteInput once, and update copies the travelled values from the GuidanceTracker.
 */
package de.mirorix.routeguidance;

import com.zendelix.units.UnitFactory;

public class RouteProgress {

    private double totalDistance;

    private double totalTime;

    private double pastDistance;

    private double pastTime;

    private double ratio;

    public RouteProgress(RouteInput input) {
        this.totalDistance = input.getOverallDistance();
        this.totalTime = input.getOverallTime();
        this.pastDistance = 0;
        this.pastTime = 0;
        // A ratio of 1.0 makes the remaining values equal the totals before the first update.
        this.ratio = 1.0;
    }

    public void update(GuidanceTracker route) {
        this.pastDistance = route.getTrackingDistance();
        this.pastTime = UnitFactory.timeUnits().convert(route.getTrackingState());
        // Remaining time scales the total by the same fraction as distance: 3 km left of 10 km
        // with 2 h in total gives a ratio of 0.3, leaving 3 km and 0.6 h.
        this.ratio = route.getRemainingDistance() / totalDistance;
    }

    public double getDistance(RouteDisplayMode mode) {
        switch (mode) {
            case ALL:
                return totalDistance;
            case PAST:
                return pastDistance;
            case REMAINING:
                return ratio * totalDistance;
            default:
                return 0;
        }
    }

    public double getTime(RouteDisplayMode mode) {
        switch (mode) {
            case ALL:
                return totalTime;
            case PAST:
                return pastTime;
            case REMAINING:
                return ratio * totalTime;
            default:
                return 0;
        }
    }
}
