/*
 * Mirrors track recording and route guidance to the connected devices as "#"-joined "key=>value"
 * messages sent through a ConnectIqManager. It also turns incoming trackRecorder messages into
 * PLAY, PAUSE or STOP actions for TrackRecorderService. start registers the listener before
 * connecting and stop unregisters it before disconnecting. Track updates are throttled to one
 * every 5 seconds unless forced. Consecutive off-route guidance updates are collapsed into one
 * warning.
 */
package de.mirorix.wearable;

import android.content.Context;

import com.lorlavio.device.sdk.e;
import com.zendelix.async.ThreadUtils;
import com.zendelix.framework.util.StringUtils;
import de.mirorix.application.MyApplication;
import de.mirorix.format.FormatterFactory;
import de.mirorix.framework.NotificationAction;
import de.mirorix.routeguidance.GuidanceTracker;
import de.mirorix.routeguidance.RouteProgress;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackRecorderService;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConnectIqSync extends SyncTarget implements ConnectIqManager.MessageListener {

    private ConnectIqManager client;
    private long lastSentMillis;
    private boolean lastOffRoute;

    public ConnectIqSync() {
        client = new ConnectIqManager();
    }

    @Override
    public void start(Context context, ThreadUtils.ResultCallback<Boolean> callback) {
        client.addListener(this);
        client.connect(context, callback);
        // Resetting to 0 lets the first track update after start pass the 5 s throttle.
        lastSentMillis = 0;
    }

    @Override
    public void stop(Context c) {
        client.removeListener(this);
        client.disconnect();
        lastSentMillis = 0;
    }

    @Override
    public void onGuidanceUpdate(TrackRecorder.RecorderState state, GuidanceTracker tracker, RouteProgress progress, boolean force, boolean notify) {

        // Only consecutive off-route updates are dropped. The first off-route update sends
        // "warning", and later ones are skipped until the tracker is back on route or the state is
        // STOPPED.
        if (state == TrackRecorder.RecorderState.STOPPED || !lastOffRoute || !tracker.isOffRoute()) {
            // The value is updated only when a message goes out. The null check covers a STOPPED
            // call without a tracker.
            lastOffRoute = tracker != null && tracker.isOffRoute();

            String message;
            if (state == TrackRecorder.RecorderState.STOPPED) {
                // The stop message is not subject to the off-route filter above.
                message = "oaMessageType=>routeGuidance#state=>stopped";
            } else {
                // Locale.ENGLISH keeps the lowercased target name independent of the device
                // locale.
                message = String.format("oaMessageType=>routeGuidance#state=>started#instruction=>%s#distanceString=>%s"
                        , tracker.isOffRoute() ? "warning" : tracker.getCurrentTarget().name().toLowerCase(Locale.ENGLISH)
                        , FormatterFactory.getInstance(MyApplication.getAppContext()).distances().format(tracker.getDistanceAlongSegment()));
            }
            client.sendMessage(message);
        }
    }

    @Override
    public void onTrackUpdate(TrackRecorder recorder, boolean force) {
        long now = System.currentTimeMillis();
        long interval = TimeUnit.SECONDS.toMillis(5);
        // For example, with updates at 0 s, 3 s and 6 s after a send, the 3 s update is skipped
        // (3000 < 5000) and the 6 s update is sent.
        if (force || now - lastSentMillis >= interval) {
            lastSentMillis = now;
            // For example, "oaMessageType=>trackRecorder#state=>stopped#recordingTime=>125".
            String message = "oaMessageType=>trackRecorder#state=>" + recorder.getState().name().toLowerCase(Locale.ENGLISH) + "#recordingTime=>" + recorder.getElapsedSeconds();
            client.sendMessage(message);
        }
    }

    @Override
    public void onMessage(e device, String msg) {
        // Text without the type key parses to null and is ignored. States other than the three
        // below are ignored as well.
        Map<String, String> data = ConnectIqManager.parseMessage(msg);
        if (data != null && StringUtils.equalsNullSafe(data.get("oaMessageType"), "trackRecorder")) {
            String m_state = data.get("state");
            if (StringUtils.equalsNullSafe(m_state, "started")) {
                sendServiceAction(MyApplication.getAppContext(), NotificationAction.PLAY, TrackRecorderService.class);
            } else if (StringUtils.equalsNullSafe(m_state, "paused")) {
                sendServiceAction(MyApplication.getAppContext(), NotificationAction.PAUSE, TrackRecorderService.class);
            } else if (StringUtils.equalsNullSafe(m_state, "stopped")) {
                sendServiceAction(MyApplication.getAppContext(), NotificationAction.STOP, TrackRecorderService.class);
            }
        }
    }

}
