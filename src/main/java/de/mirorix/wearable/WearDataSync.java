/*
 * Mirrors route guidance and track recording to Wear OS data items at "/route_guidance" and
 * "/track_recording". Each item is wrapped in an UpdateChannel with its own send interval and
 * last-send time. The update hooks fill the items and save them either at once or on a throttle.
 * Messages from the watch become service actions or change a channel's interval. start must run
 * before any other call, because it creates the client, the channels and the handler. Calling
 * start again replaces the previous client.
 */
package de.mirorix.wearable;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.wear.WearClient;
import com.zendelix.wear.WearDataItem;

import de.mirorix.application.Services;
import de.mirorix.format.FormatterFactory;
import de.mirorix.format.TimeFormatter;
import de.mirorix.framework.NotificationAction;
import de.mirorix.helpers.AppLog;
import de.mirorix.routeguidance.GuidanceTracker;
import de.mirorix.routeguidance.RouteDisplayMode;
import de.mirorix.routeguidance.RouteGuidanceService;
import de.mirorix.routeguidance.RouteProgress;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackRecorderService;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WearDataSync extends SyncTarget implements MessageApi.MessageListener {

    private WearClient wearClient;
    private FormatterFactory formatter;

    private Handler handler;
    /**
     * Keyed by data path. The same path string is used as the token for the handler's pending
     * sends, so they can be cancelled per channel.
     */
    private Map<String, UpdateChannel> channels;
    /**
     * Set in start and cleared in stop. onMessageReceived passes it to sendServiceAction.
     */
    private Context context;

    @Override
    public void start(Context context, ThreadUtils.ResultCallback<Boolean> callback) {
        this.context = context;
        formatter = FormatterFactory.getInstance(context);

        // Detaching the old client first keeps a repeated start from leaving two clients
        // delivering messages to this object.
        if (wearClient != null) {
            wearClient.removeMessageListener(this);
            wearClient.disconnect();
        }
        wearClient = new WearClient(context);
        wearClient.addMessageListener(this);
        wearClient.connect(callback);

        // Channels are rebuilt on each start, so intervals changed by the watch fall back to the
        // 20 s default.
        channels = new HashMap<>();
        channels.put("/route_guidance", new UpdateChannel(new WearDataItem(wearClient, "/route_guidance")));
        channels.put("/track_recording", new UpdateChannel(new WearDataItem(wearClient, "/track_recording")));

        // The no-argument Handler binds to the looper of the calling thread, so start has to run
        // on a thread with a looper.
        handler = new Handler();
    }

    @Override
    public void stop(Context c) {
        wearClient.removeMessageListener(this);
        wearClient.disconnect();
        context = null;
        for (String channel : channels.keySet()) {
            // Removes pending scheduleUpdate runnables, which were posted with the channel path as
            // token.
            handler.removeCallbacksAndMessages(channel);
        }
    }

    @Override
    public void onGuidanceUpdate(TrackRecorder.RecorderState state, GuidanceTracker tracker, RouteProgress progress, boolean force, boolean notify) {
        UpdateChannel channel = channels.get("/route_guidance");
        if (channel != null) {
            WearDataItem dataItem = channel.getSender();
            if (state == TrackRecorder.RecorderState.STOPPED) {
                // stop sending continuous updates when guidance gets stopped
                handler.removeCallbacksAndMessages("/route_guidance");
                dataItem.delete();
            } else {
                DataMap dataMap = dataItem.getDataMap();
                dataMap.putString("status", state.name());
                // The notify flag reaches the watch only when the region preferences also enable
                // wearable notifications.
                dataMap.putBoolean("notify_user", notify && Services.getRegionPreferences().isWearableNotificationEnabled());
                dataMap.putString("next_crossing", tracker.isOffRoute() ? "warning" : tracker.getCurrentTarget().name());
                float distanceToNextCrossing = tracker.getDistanceAlongSegment();
                // Distances that round to 5 or less show the "now" string. For example, 5.4 rounds
                // to 5 and shows it, while 5.6 rounds to 6 and is formatted.
                dataMap.putString("distance_to_next_crossing", (Math.round(distanceToNextCrossing) <= 5) ? context.getString(R.string.Jetzt) : formatter.distances().format(distanceToNextCrossing));
                dataMap.putString("remaining_distance", formatter.getDistanceFormatter().format(tracker.getRemainingDistance()));
                dataMap.putString("remaining_time", formatter.getTimeFormatter().format(TimeFormatter.TimeFormat.HH_h_MM_min, progress.getTime(RouteDisplayMode.REMAINING)));

                // send immediately on forced or notifying updates, otherwise by interval
                if (force || notify || tracker.isSpeedPlausible()) {
                    sendUpdate(channel);
                    AppLog.error(getClass(), "handleUpdate() UPDATED (crossing-based) /route_guidance");
                } else {
                    scheduleUpdate("/route_guidance");
                }
            }
        }
    }

    @Override
    public void onTrackUpdate(TrackRecorder recorder, boolean force) {
        UpdateChannel channel = channels.get("/track_recording");
        if (channel != null) {
            WearDataItem dataItem = channel.getSender();
            if (recorder.getState() == TrackRecorder.RecorderState.STOPPED) {
                dataItem.delete();
            } else {
                DataMap dataMap = dataItem.getDataMap();
                dataMap.putString("status", recorder.getState().name());
                dataMap.putInt("recording_time", recorder.getElapsedSeconds());
                dataMap.putString("length", formatter.getDistanceFormatter().format(recorder.getTotalDistance()));
                Location location = recorder.getCurrentLocation();
                if (location != null && location.hasAltitude()) {
                    long altitude = Math.round(location.getAltitude());
                    dataMap.putString("altitude", formatter.getAltitudeFormatter().format((double) altitude));
                }

                // send update whenever requested, or by interval on running recordings
                if (force) {
                    sendUpdate(channel);
                } else {
                    long interval = channel.getIntervalMillis();
                    long recTimeMillis = recorder.getElapsedSeconds() * 1000;
                    AppLog.error(getClass(), "Interval: " + interval + ", recTimeMillis: " + recTimeMillis);
                    // Sends when the elapsed seconds are an exact multiple of the interval. For
                    // example, with 20000 ms, sends happen at 40 s but not at 41 s. The zero check
                    // on the interval also prevents a modulo by zero, which would throw
                    // ArithmeticException.
                    if (recTimeMillis == 0 || interval == 0 || recTimeMillis % interval == 0) {
                        sendUpdate(channel);
                    }
                }
            }

        }
    }

    /**
     * The send time is stored here because scheduleUpdate measures its delay from it.
     */
    private void sendUpdate(UpdateChannel channel) {
        channel.getSender().save();
        channel.setLastSentMillis(System.currentTimeMillis());
    }

    private void scheduleUpdate(final String channelName) {
        // Cancelling first keeps at most one pending send per channel.
        handler.removeCallbacksAndMessages(channelName);

        final UpdateChannel channel = channels.get(channelName);
        if (channel != null) {
            // For example, with a 20000 ms interval and a send 12000 ms ago, the runnable is
            // posted 8000 ms ahead. After 25000 ms it runs at once.
            long delta = System.currentTimeMillis() - channel.getLastSentMillis();
            AppLog.error(getClass(), "handleUpdate() for " + channelName + ": " + channel.getIntervalMillis() + "," + delta);
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The channel is looked up by name again when the runnable runs.
                    sendUpdate(channels.get(channelName));
                    AppLog.error(getClass(), "handleUpdate() UPDATED (interval-based) " + channelName);
                }
            };
            if (delta >= channel.getIntervalMillis()) {
                r.run();
            } else {
                long remainingMillis = channel.getIntervalMillis() - delta;
                handler.postAtTime(r, channelName, remainingMillis + SystemClock.uptimeMillis());
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        switch (messageEvent.getPath()) {
            case "track_recorder_pause_request":
                sendServiceAction(context, NotificationAction.PAUSE, TrackRecorderService.class);
                break;
            case "track_recorder_resume_request":
                sendServiceAction(context, NotificationAction.PLAY, TrackRecorderService.class);
                break;
            case "track_recorder_stop_request":
                sendServiceAction(context, NotificationAction.STOP, TrackRecorderService.class);
                break;
            case "guidance_stop_request":
                sendServiceAction(context, NotificationAction.STOP, RouteGuidanceService.class);
                break;
            case "data_items_update_interval_request":
                // Payload layout: an 8-byte interval, a 4-byte path length, then the path bytes,
                // read big-endian by ByteBuffer's default order. For example, 10000 followed by 16
                // and "/track_recording" makes 28 bytes. Anything shorter than the 12-byte header
                // is ignored.
                ByteBuffer buffer = ByteBuffer.wrap(messageEvent.getData());
                if (buffer.remaining() < 12) {
                    break;
                }
                long newValue = buffer.getLong();
                int length = buffer.getInt();
                if (length < 0 || length > buffer.remaining()) {
                    break;
                }
                byte[] strbytes = new byte[length];
                buffer.get(strbytes);
                // Uses the platform default charset to decode the path. An unknown path matches no
                // channel and is ignored.
                String path = new String(strbytes);
                UpdateChannel channel = channels.get(path);
                if (channel != null) {
                    // The value is not range-checked; onTrackUpdate sends on every update when it
                    // is zero.
                    channel.setIntervalMillis(newValue);
                }
                break;
        }
    }

    /**
     * Pairs a data item with its send interval, which defaults to 20 s, and its last send time.
     * The initial time of 0 makes the first scheduleUpdate send at once.
     */
    private class UpdateChannel {
        private final WearDataItem sender;
        private long intervalMillis;
        private long lastSentMillis;

        private UpdateChannel(WearDataItem sender) {
            this.sender = sender;
            this.intervalMillis = 20 * 1000;
            this.lastSentMillis = 0;
        }

        public WearDataItem getSender() {
            return sender;
        }

        public long getIntervalMillis() {
            return intervalMillis;
        }

        public void setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public long getLastSentMillis() {
            return lastSentMillis;
        }

        public void setLastSentMillis(long lastSentMillis) {
            this.lastSentMillis = lastSentMillis;
        }
    }
}
