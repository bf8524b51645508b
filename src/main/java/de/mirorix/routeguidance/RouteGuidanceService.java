/*
 * Runs turn-by-turn route guidance as a bound, foreground Android service. startGuidance starts
 * the TrackRecorder, loads the route once through RouteLoadTask and posts the ongoing
 * notification. After that, each location callback from the recorder runs a PositionUpdateTask,
 * whose result updates the shared RouteProgress, the attached RouteGuidanceView, the notification
 * text and the registered listeners. Position updates only take effect after startGuidance,
 * because refreshLocation needs routeInput and a loaded route. stopGuidance, reached from a
 * caller, the notification's close action or onDestroy, ends recording, removes the notification,
 * notifies and drops all listeners and stops the service.
 */
package de.mirorix.routeguidance;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ImageUtils;

import de.mirorix.application.AppSettings;
import de.mirorix.format.DistanceFormatter;
import de.mirorix.format.FormatterFactory;
import de.mirorix.framework.NotificationAction;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackingListener;
import de.mirorix.wearable.SyncDispatcher;
import de.mirorix.wearable.WearableGuidanceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RouteGuidanceService extends Service implements TrackingListener {

    private final LocalBinder binder = new LocalBinder();

    /**
     * Null until RouteLoadTask delivers it, then replaced by the tracker from each position
     * update.
     */
    private GuidanceTracker route;

    private TrackRecorder tracker;

    private RouteLoadTask loadTask;

    /**
     * Set by the first initRouteInput and never reset in this class, so later start bundles on the
     * same instance are ignored.
     */
    private boolean initialized;

    /**
     * Set by stopGuidance and cleared by startGuidance; while it is true, refreshLocation starts
     * no position updates.
     */
    private boolean stopped;

    private RouteProgress routeProgress;

    private RouteGuidanceView view;

    private RouteInput routeInput;

    /**
     * Filled only in onCreate; stopGuidance empties it, so a stopped instance sends no further
     * callbacks.
     */
    private List<RouteGuidanceListener> listeners;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        tracker = new TrackRecorder();
        tracker.addListener(this);

        listeners = new ArrayList<>();
        // The speech presenter is registered only when the setting enables it, while the wearable
        // listener is registered on every creation.
        if (AppSettings.isSpeechSynthesizer()) {
            listeners.add(new GuidancePresenter(this));
        }

        SyncDispatcher syncDispatcher = SyncDispatcher.getInstance();
        syncDispatcher.start(this, null);
        listeners.add(new WearableGuidanceListener(syncDispatcher));
    }

    @Override
    public void onDestroy() {
        // Stopping first delivers onGuidanceStopped to the wearable listener before its dispatcher
        // is stopped.
        stopGuidance();

        SyncDispatcher.getInstance().stop(this);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents from the notification's close action carry NotificationAction.STOP; other
        // actions and plain start intents change nothing.
        if (intent.hasExtra("intent_extra_notification_action")) {
            NotificationAction action = (NotificationAction) intent.getSerializableExtra("intent_extra_notification_action");
            switch (action) {
                case STOP:
                    stopGuidance();
                    break;
            }
        }
        // The system will not recreate a killed service unless new start intents are pending.
        return START_NOT_STICKY;
    }

    public void startGuidance(Bundle bundle) {
        // isGuiding reflects the recorder state, so a repeated call while recording is ignored.
        if (!isGuiding()) {
            stopped = false;
            // Order matters: recording starts first, then initRouteInput sets routeInput, which
            // showNotification reads and would fail on if it were null. On the first start,
            // refreshLocation inside refreshRouteStatus does nothing because routeInput is not yet
            // set.
            refreshRouteStatus();
            initRouteInput(bundle);

            String title = routeInput.getTitle();
            if (title == null) {
                title = getString(R.string.A_nach_B);
            }
            showNotification(title,
                    getString(R.string.Navigation),
                    0);

            for (RouteGuidanceListener listener : listeners) {
                if (listener != null) {
                    listener.onGuidanceStarted();
                }
            }
        }
    }

    /**
     * mainText and subText become the notification's title and text, while the route title only
     * goes into the activity intent's header; an iconId of 0 selects the default navigation icon.
     */
    private void showNotification(String mainText, String subText, int iconId) {
        String title = routeInput.getTitle();
        if (title == null) {
            title = getString(R.string.A_nach_B);
        }

        Intent intent = new Intent(this, RouteGuidanceActivity.class);
        intent.putExtra("guidanceinput", routeInput.toBundle());
        IntentHeaderHelper.putHeaderText(intent, title);
        intent.putExtra("fromNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The distinct request codes 2406 and 2407 keep the content and stop pending intents
        // apart, and FLAG_UPDATE_CURRENT replaces their extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2406, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = NotificationFactory.createNotification(this, R.drawable.ic_notify_navigation);
        notification.setTicker(getString(R.string.Navigation))
                    .setContentTitle(mainText)
                    .setContentText(subText)
                    .setContentIntent(pendingIntent)
                    .setWhen(0);

        Intent notificationIntent = new Intent(this, RouteGuidanceService.class);
        notificationIntent.putExtra("intent_extra_notification_action", NotificationAction.STOP);
        notification.addAction(R.drawable.ic_material_close_grey, getString(R.string.Beenden), PendingIntent.getService(this, 2407, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int notificationColor = ContextCompat.getColor(this, R.color.oa_map_icon_gray);

            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            iconId = (iconId > 0) ? iconId : R.drawable.iconnav_btn_navigation;
            // From Android N the large icon itself is tinted with a multiply filter; between
            // Lollipop and N the notification color is set and the icon stays untinted; older
            // versions get no large icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notification.setLargeIcon(ImageUtils.decodeWithColorFilter(this, iconId, new PorterDuffColorFilter(notificationColor, PorterDuff.Mode.MULTIPLY)));
            } else {
                notification.setColor(notificationColor);
                notification.setLargeIcon(ImageUtils.decodeBitmap(this, iconId));
            }
        }

        // Reusing id 2405 makes each call replace the foreground notification already shown rather
        // than add another one.
        startForeground(2405, notification.build());
    }

    public void stopGuidance() {
        // stopped is set before anything else, so refreshLocation starts no new updates from here
        // on.
        stopped = true;
        tracker.stopRecording();

        stopForeground(true);
        if (view != null) {
            view.hideView();
        }

        for (RouteGuidanceListener listener : listeners) {
            if (listener != null) {
                listener.onGuidanceStopped();
            }
        }
        // Clearing the list also means that a second stopGuidance, such as the one from onDestroy,
        // sends no duplicate onGuidanceStopped.
        listeners.clear();

        stopSelf();
    }

    public void setView(RouteGuidanceView view) {
        this.view = view;
    }

    public boolean isGuiding() {
        return tracker.getState() != TrackRecorder.RecorderState.STOPPED;
    }

    public boolean isRouteLoading() {
        // Only a task in the RUNNING state counts; a pending or finished task reports false.
        return loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public boolean isTourRoute() {
        return routeInput != null && routeInput.hasTourId();
    }

    public String getTourId() {
        return routeInput != null ? routeInput.getTourId() : null;
    }

    public void updateRoute() {
        // The position update is only started here. The drawing below uses the current route, and
        // clears the map first when the route has no position.
        refreshLocation();

        if (route != null && view != null) {
            if (!route.hasPosition()) {
                view.clearRoute();
            }

            if (view.isMapReady()) {
                view.addRoutePolyline(route.getRoutePolyline());
                view.addMarkers(route.getRouteMarkers());
                view.addRemainingPolyline(route.getCurrentSegmentLine());
                view.addMarker(route.getPositionMarker());
                view.addPastPolyline(route.getDeviationLine());
            }

            view.refreshView();
        }
    }

    private void refreshLocation() {
        // All four guards must hold: with no input, recorder or route yet, or with guidance
        // stopped, no update is started.
        if (routeInput != null && tracker != null && route != null && !stopped) {
            new PositionUpdateTask(route, new PositionUpdateTask.PositionListener() {
                @Override
                public void onUpdated(GuidanceTracker guidanceTracker) {
                   onRouteUpdated(guidanceTracker);
                }
            }).executeOnPool(tracker);
        }
    }

    private void onRouteUpdated(GuidanceTracker guidanceTracker) {
        // A null tracker leaves the route unchanged and only re-shows the last progress.
        if (guidanceTracker == null) {
            if (view != null) {
                view.showProgress(routeProgress);
            }
        } else {
            // routeProgress exists here because initRouteInput creates it together with
            // routeInput, which refreshLocation requires before any update starts.
            this.route = guidanceTracker;

            // Update the progress state.
            routeProgress.update(route);
            if (view != null) {
                view.showProgress(routeProgress);
            }

            // The missing-GPS notification is shown whether or not a view is attached.
            if (!route.hasPosition()) {
                // We don't have a position: no map update.
                if (view != null) {
                    view.clearRoute();
                }
                // Add a notification about the missing position.
                showNotification(getString(R.string.Achtung),
                        getString(R.string.Kein_GPS_Signal),
                        R.drawable.routeguidance_warning);
            } else {
                if (view != null && view.isMapReady()) {
                    // Update the position marker and travelled distance.
                    view.addMarker(route.getPositionMarker());
                    view.addPastPolyline(route.getDeviationLine());
                    view.addRemainingPolyline(route.getCurrentSegmentLine());
                }
                // When off route, the notification and remaining distance are updated only while a
                // view is attached; without one the previous notification stays.
                if (route.isOffRoute()) {
                    if (view != null) {
                        // Update the user-route distance.
                        float distance = route.getDistanceToRoute();
                        view.setRemainingDistance(distance);
                        // Display a notification about the detour.
                        DistanceFormatter formatter = FormatterFactory.getInstance(this).getDistanceFormatter();
                        String formattedDistance = formatter.format(distance);

                        showNotification(getString(R.string.Achtung) + ": " + getString(R.string.Nicht_auf_der_Route),
                                getString(R.string.Entfernung_von_hier) + ": " + formattedDistance,
                                R.drawable.routeguidance_warning);
                    }
                } else {
                    // On-route: update the distance to the next target, speed etc.
                    float nextDistance = route.getDistanceAlongSegment();
                    TurnDirection nextDirection = route.getCurrentTarget();
                    float speed = route.getNextSegmentLength();
                    TurnDirection nextNextDirection = route.getNextTarget();

                    DistanceFormatter formatter = FormatterFactory.getInstance(this).getDistanceFormatter();
                    String formattedDistance = formatter.formatDetailed(nextDistance);
                    String description = nextDirection.getText(this);

                    // The notification uses the formatted distance to the next turn as its title,
                    // with the turn's text and icon.
                    showNotification(formattedDistance, description, nextDirection.getIconRes());
                    if (view != null) {
                        view.setNextTurnDistance(nextDistance);
                        view.setTurnDirection(nextDirection);
                        view.setSpeed(speed);
                        view.setNextTurnDirection(nextNextDirection);
                    }
                }

                // Fire a progress update for every registered listener.
                for (RouteGuidanceListener listener : listeners) {
                    // Listeners get progress only for updates that have a position, whether on or
                    // off route.
                    if (listener != null) {
                        listener.onProgress(route, routeProgress);
                    }
                }
            }
        }
    }

    private void refreshRouteStatus() {
        // Refresh the tracker.
        if (!tracker.startRecording() && view != null) {
            // A failed startRecording clears any route shown in the view.
            view.clearRoute();
        }

        refreshLocation();
    }

    private void initRouteInput(Bundle bundle) {
        // Initialize the input parameters only once!
        if (!initialized) {
            // Marking first means a route load is started at most once per service instance.
            initialized = true;
            routeInput = RouteInput.fromBundle(bundle);
            routeProgress = new RouteProgress(routeInput);

            if (view != null) {
                view.setLoading(true);
            }

            // Initialize the route.
            loadTask = new RouteLoadTask(new RouteLoadTask.RouteLoadCallback() {
                @Override
                public void onLoaded(GuidanceTracker guidanceTracker) {
                    // On cancellation the task passes null, so route becomes null and updateRoute
                    // only attempts a refresh, which its guards then skip.
                    route = guidanceTracker;
                    if (view != null) {
                        view.setLoading(false);
                    }
                    updateRoute();
                }
            });
            loadTask.executeOnPool(routeInput);
        }
    }

    // TrackingListener.
    @Override
    public void onLocationUpdated(Location location) {
        // Both recorder callbacks, a new location and a new track point, start a position update.
        refreshLocation();
    }

    @Override
    public void onPointAdded(Vector<Location> track, Location point) {
        refreshLocation();
    }

    @Override
    public void onStateChanged(TrackRecorder.RecorderState state) { }

    @Override
    public void onDurationChanged(int seconds) { }

    /**
     * Returned from onBind so that in-process clients can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public RouteGuidanceService getService() {
            return RouteGuidanceService.this;
        }
    }
}
