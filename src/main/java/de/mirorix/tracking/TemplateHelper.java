/*
 * Both methods delegate to TrackingLauncher, so a tour is eligible as a template exactly when it
 * is trackable, and using it opens tracking from the object's geometry.
 */
package de.mirorix.tracking;

import android.app.Activity;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Uses a tour as the template of a new recording: the tracking screen shows the tour's geometry
 * while recording.
 */
public class TemplateHelper {

    /**
     * A tour can be a template where it can be tracked at all.
     */
    public static boolean canUseAsTemplate(DetailedTourOrPoi poi) {
        return TrackingLauncher.isTrackable(poi);
    }

    public static void useAsTemplate(Activity activity, DetailedTourOrPoi poi) {
        TrackingLauncher.openTrackFromGeometry(activity, poi);
    }
}
