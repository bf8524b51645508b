/*
 * Base type for components that mirror track recording and route guidance to wearables. It defines
 * start with a result callback, stop, and one hook for track updates and one for guidance updates.
 * It also provides a helper that passes a NotificationAction to a service.
 */
package de.mirorix.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.zendelix.async.ThreadUtils;
import de.mirorix.framework.NotificationAction;
import de.mirorix.routeguidance.GuidanceTracker;
import de.mirorix.routeguidance.RouteProgress;
import de.mirorix.tracking.TrackRecorder;

public abstract class SyncTarget {

    /**
     * A null action sends nothing. The intent carries the action under
     * "intent_extra_notification_action", and context.startService starts the service if it is not
     * yet running.
     */
    protected static void sendServiceAction(Context context, NotificationAction action, Class<? extends Service> serviceClass) {
        // deliver the action to the service as an extra of a start intent
        if (action != null) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra("intent_extra_notification_action", action);
            context.startService(intent);
        }
    }

    /**
     * Implementations report their connection result through the callback, which SyncDispatcher
     * combines across targets.
     */
    public abstract void start(Context context, final ThreadUtils.ResultCallback<Boolean> callback);

    public abstract void stop(Context context);

    public abstract void onTrackUpdate(TrackRecorder recorder, boolean force);

    public abstract void onGuidanceUpdate(TrackRecorder.RecorderState state, GuidanceTracker tracker, RouteProgress progress, boolean force, boolean notify);

}
