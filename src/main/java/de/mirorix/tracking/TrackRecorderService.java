package de.mirorix.tracking;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.util.ImageUtils;
import com.zendelix.units.UnitFactory;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.BasketManager;
import de.mirorix.api.DetailedOoiCache;
import de.mirorix.application.AppSettings;
import de.mirorix.format.TimeFormatter;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.framework.NotificationAction;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.SessionManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tools.AltitudeCollector;
import de.mirorix.wearable.SyncDispatcher;
import de.mirorix.wearable.SyncTrackingListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Service for the TrackRecorder-Class.<br>
 * <br>
 * It handles the creation of an instance of TrackRecorder and acts as an intermediary between the class and tracking activities.<br>
 * It holds the GPX-Data and a listener for updates on the behavior of the recorder.<br>
 * The service is started as a non-sticky service either via intent or bound for later interaction with the object.
 */
public class TrackRecorderService extends Service implements TrackingListener {

    /**
     * One binder instance is returned to every client, so all bound callers share this service
     * object.
     */
    private final LocalBinder binder = new LocalBinder();
    private TrackRecorderListener listener;
    private GPXTrack track;
    private TrackRecorder recorder;
    private TrackExportTask exportTask;
    private AltitudeCollector sensorHelper;

    private TrackLoadTask loadTask;

    public interface TrackRecorderListener {
        public void onTrackLoaded(GPXTrack loadedTrack);

        /**
         * Called when a GPX track file contains multiple tracks/sections.
         *
         * @param loadedTracks The list of loaded {@link GPXTrack} objects.
         */
        public void onMultipleTracksLoaded(List<GPXTrack> loadedTracks);

        /**
         * Called when no track was found to load.
         */
        public void onNoTrackFound();

        /**
         * Returns the calling UI activity the inner {@link TrackLoadTask} is attached to.
         *
         * @return A BaseActivity instance.
         */
        public BaseActivity getHostActivity();
    }

    public class LocalBinder extends Binder {
        public TrackRecorderService getService() {
            return TrackRecorderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service registers itself as a recorder listener, so point, state and duration
        // callbacks update the track and the notification.
        recorder = new TrackRecorder();
        recorder.addListener(this);

        // add sync listener
        SyncDispatcher syncDispatcher = SyncDispatcher.getInstance();
        // The dispatcher is started here and stopped in onDestroy; the sync listener forwards
        // recorder events to it.
        syncDispatcher.start(this, null);
        recorder.addListener(new SyncTrackingListener(syncDispatcher, recorder));

        // The altitude collector exists only with the setting on and location permission granted;
        // otherwise every sensor method is a no-op.
        if (AppSettings.hasAltitudeCollector() && PermissionUtils.hasLocationPermission(this)) {
            sensorHelper = new AltitudeCollector();
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A notification button intent only drives the recorder and never loads a track; it is
        // ignored when no track is loaded yet.
        if (intent.hasExtra("intent_extra_notification_action")) {
            // handle notification button intent
            NotificationAction action = (NotificationAction) intent.getSerializableExtra("intent_extra_notification_action");
            if (action != null && track != null) {
                switch (action) {
                    case PLAY:
                        recorder.startRecording();
                        break;
                    case PAUSE:
                        recorder.pauseRecording();
                        break;
                    case STOP:
                        recorder.stopRecording();
                        break;
                }
            }
        } else {
            boolean startInstantly = intent.getBooleanExtra("startInstantly", false);
            // new request for track recording, stop any running track
            if (startInstantly && track != null) {
                stopRecording();
                track = null;
            }

            // A plain start or bind intent while a track is loaded keeps that track and creates no
            // new load task.
            if (track == null) {

                // extract track data
                Ooi featureOoi = null;
                String geometryTemplate = null;
                String extLocationUri = null;
                boolean isExternal = intent.getBooleanExtra("openedExternal", false);

                int trackIndex = 0;
                if (isExternal) {
                    extLocationUri = intent.getStringExtra("dataUriString");
                    AppLog.error(getClass(), "trying to open external file: " + extLocationUri);
                    // Both branches default the index to -1, which the load task treats as a
                    // request for the track list of a multi-track file.
                    trackIndex = intent.getIntExtra("trackIndex", -1);
                } else {
                    featureOoi = intent.getParcelableExtra("ooi");
                    geometryTemplate = SessionManager.decodePolyline(intent.getStringExtra("geometryTemplate"));
                    trackIndex = intent.getIntExtra("trackIndex", -1);
                }

                // The source is the Ooi id, or the URI string for external files; both null leads
                // to a fresh skeleton track.
                loadTask = new TrackLoadTask(featureOoi != null ? featureOoi.getId() : extLocationUri, isExternal, geometryTemplate, trackIndex, startInstantly);
                // Without startInstantly the task stays pending until a bound client calls
                // loadTrack.
                if (startInstantly) {
                    loadTrack();
                }
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Safe to call repeatedly: a finished task replays the loaded track to the listener, a pending
     * one is started once, a running one is left alone.
     */
    public void loadTrack() {
        if (loadTask != null) {
            switch (loadTask.getStatus()) {
                case FINISHED:
                    if (track != null && listener != null) {
                        listener.onTrackLoaded(track);
                    }
                    break;

                case PENDING:
                    loadTask.executeOnPool();
                    break;

                case RUNNING:
                    // already running
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private NotificationCompat.Action createNotificationAction(NotificationAction action) {
        Intent actionIntent = new Intent(this, TrackRecorderService.class);
        actionIntent.putExtra("intent_extra_notification_action", action);
        switch (action) {
            case PAUSE:
                // Each action gets its own request code so the three PendingIntents do not replace
                // each other's extras under FLAG_UPDATE_CURRENT.
                return new NotificationCompat.Action(R.drawable.ic_material_pause_black, getString(R.string.Pause), PendingIntent.getService(this, 1607, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            case PLAY:
                return new NotificationCompat.Action(R.drawable.ic_material_play_arrow_black, getString(R.string.Fortsetzen), PendingIntent.getService(this, 1608, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            case STOP:
                return new NotificationCompat.Action(R.drawable.ic_material_stop_black, getString(R.string.Stopp), PendingIntent.getService(this, 1609, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return null;
    }

    private void updateNotification() {

        // Any state but STOPPED keeps the service in the foreground; a stop removes the
        // notification.
        if (isRecording()) {
            Intent contentIntent = new Intent(this, TrackingTabActivity.class);
            contentIntent.putExtra("fromNotification", true);
            // Request code 1606 is used for the content intent only, distinct from the action
            // codes 1607 to 1609.
            PendingIntent intent = PendingIntent.getActivity(this, 1606, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = NotificationFactory.createNotification(this, R.drawable.ic_notify_trackrecorder);
            // When zero hides a stale timestamp until the branch below sets a real one for a
            // running recording.
            notification
                    .setContentTitle(track.getTitle())
                    .setTicker(getString(R.string.Track_wird_aufgezeichnet____))
                    .setContentIntent(intent)
                    .setWhen(0);

            // first action: pause/resume button
            notification.addAction(createNotificationAction(recorder.getState() == TrackRecorder.RecorderState.PAUSED ? NotificationAction.PLAY : NotificationAction.PAUSE));
            // second action: stop (end track) button
            notification.addAction(createNotificationAction(NotificationAction.STOP));

            if (Build.VERSION.SDK_INT >= 21) {
                notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // Color and large icon are only set between API 21 and 23.
                if (Build.VERSION.SDK_INT < 24) {
                    notification.setColor(ContextCompat.getColor(this, R.color.oa_map_icon_gray));
                    notification.setLargeIcon(ImageUtils.decodeBitmap(this, R.drawable.iconnav_btn_track_aufzeichnen));
                }
            }

            if (recorder.getState() == TrackRecorder.RecorderState.STARTED) {
                notification.setContentText(getString(R.string.Aufzeichnung_laeuft));
                notification.setShowWhen(true);
                notification.setUsesChronometer(true);
                // chronometer base: now minus the elapsed recording time
                notification.setWhen(System.currentTimeMillis() - UnitFactory.timeUnits().secondsToMillis(recorder.getElapsedSeconds()));
            } else {
                notification.setContentText(getString(R.string.Aufzeichnung_pausiert));
                notification.setSubText(TimeFormatter.getInstance(this).format(TimeFormatter.TimeFormat.HH_MM_SS_h_m, recorder.getElapsedSeconds()));
                notification.setShowWhen(false);
                notification.setUsesChronometer(false);
            }
            // Repeated calls reuse id 1605, so the existing foreground notification is replaced
            // rather than duplicated.
            startForeground(1605, notification.build());
        } else {
            stopForeground(true);
        }
    }

    private void startSensors() {
        if (sensorHelper != null) {
            sensorHelper.start();
        }
    }

    private void stopSensors() {
        if (sensorHelper != null) {
            sensorHelper.stop();
        }
    }

    public void addSensorListener(AltitudeCollector.AltitudeListener sensorListener) {
        if (sensorHelper != null) {
            sensorHelper.addListener(sensorListener);
        }
    }

    public boolean resumeRecording() {
        return recorder.startRecording();
    }

    /**
     * Assumes a loaded track; the new id turns the current data into a separate basket entry,
     * written on a background thread.
     */
    public void saveAsNewTrack(final String title) {
        track.setId(Ooi.createNewId());
        track.setTitle(title);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                BasketManager.getRepository(TrackRecorderService.this).addToBasket((TourOrPoi) track, BasketType.MYTRACKS);
            }
        });
    }

    public void setListener(TrackRecorderListener listener) {
        this.listener = listener;
    }

    public GPXTrack getTrack() {
        return track;
    }

    public void stopRecording() {
        recorder.stopRecording();
    }

    public void pauseRecording() {
        recorder.pauseRecording();
    }

    public boolean isRecording() {
        // PAUSED counts as recording, so a paused track keeps the foreground notification.
        return recorder.getState() != TrackRecorder.RecorderState.STOPPED;
    }

    public Location getLastLocation() {
        return recorder.getLastPoint();
    }

    public TrackRecorder.RecorderState getRecordingState() {
        return recorder.getState();
    }

    public void resetRecording() {
        recorder.notifyStateChanged();
    }

    @Override
    public void onDestroy() {
        // Stopping first lets the STOPPED callback export the track before the recorder's data and
        // listeners are cleared.
        stopRecording();
        recorder.clearTrack();
        recorder.clearListeners();
        SyncDispatcher.getInstance().stop(this);
        super.onDestroy();
    }

    public void addRecordingListener(TrackingListener listener) {
        recorder.addListener(listener);
    }

    public void removeRecordingListener(TrackingListener listener) {
        recorder.removeListener(listener);
    }

    /**
     * Called to update the track data when a new {@link Location} has been added by the recorder.
     *
     * @param points      A list of already added points.
     * @param newLocation The newly added point.
     * @see de.mirorix.tracking.TrackingListener#onPointAdded(java.util.Vector, android.location.Location)
     */
    @Override
    public void onPointAdded(Vector<Location> points, Location newLocation) {
        // Each point is stored as "lon,lat,alt,time"; a missing altitude becomes
        // Integer.MAX_VALUE, which the exporter skips.
        String point = Double.toString(newLocation.getLongitude())
                .concat(",")
                .concat(Double.toString(newLocation.getLatitude()))
                .concat(",")
                .concat(newLocation.hasAltitude() ? Integer.toString((int) newLocation.getAltitude()) : Integer.toString(Integer.MAX_VALUE))
                .concat(",")
                .concat(Long.toString(newLocation.getTime()));

        // The first point resets the track's position, geometry and length, so a restarted
        // recording does not append to old geometry.
        if (points.size() == 1) {
            track.setLatitude(newLocation.getLatitude());
            track.setLongitude(newLocation.getLongitude());
            track.setAltitude(newLocation.hasAltitude() ? (int) newLocation.getAltitude() : Integer.MAX_VALUE);
            track.setGeometry(point);
            track.setLength(0);
        } else {
            // not the first point, so append it
            track.setGeometry(track.getGeometry().concat(" ").concat(point));
        }
    }

    @Override
    public void onStateChanged(TrackRecorder.RecorderState state) {
        // The notification is refreshed before export so the buttons match the new state.
        updateNotification();
        switch (state) {
            case PAUSED:
            case STOPPED:
                AppLog.error(getClass(), "Recording paused or stopped");
                if (track != null) {
                    AppLog.error(getClass(), "Updating objectData");
                    exportTrackAsync();
                }
                stopSensors();
                break;

            case STARTED:
                startSensors();
                break;

            default:
                break;
        }
    }

    @Override
    public void onLocationUpdated(Location newLocation) {
    }

    @Override
    public void onDurationChanged(int newDuration) {
        // Exports once per full minute of recording, e.g. at 60, 120, 180 s; zero is skipped.
        if (newDuration > 0 && newDuration % 60 == 0) {
            exportTrackAsync();
        }
    }

    /**
     * Called to apply changes from the menu tree (currently only changes the iconName and activityId).
     * Applies the changes to the service's copy of the {@link GPXTrack} and returns it,
     * so the user holding a reference to a service's track has the current data.
     *
     * @param menuTree The selected node of the menu tree or the activity for the tracks.
     * @return The updated {@link GPXTrack} or null, if none was loaded.
     */
    public synchronized GPXTrack applyMenuTree(MenuTree menuTree) {
        if (track != null && menuTree != null) {
            track.setActivityId(menuTree.getPath());
            track.setIconName(menuTree.getDescription());
        }
        return track;
    }

    public synchronized void exportTrackAsync() {
        // Statistics are copied even when no export starts, so a later export writes current
        // values.
        copyStatsToTrack(track, recorder);

        // only start a new export if none is currently running
        if (exportTask == null || exportTask.getStatus() != AsyncTask.Status.RUNNING) {
            exportTask = new TrackExportTask(this, track);
            exportTask.executeOnPool();
        }
    }

    public synchronized void updateTrack() {
        copyStatsToTrack(track, recorder);
    }


    /**
     * Copies the current recording statistics directly to the given track.
     *
     * @param track    The {@link GPXTrack} object to update.
     * @param recorder The {@link TrackRecorder} object to use.
     */
    protected static void copyStatsToTrack(GPXTrack track, TrackRecorder recorder) {
        track.setRecordingTime(recorder.getElapsedSeconds());
        track.setMovementTime(recorder.getMovementSeconds());
        track.setLength(recorder.getTotalDistance());
        track.setMaxAltitude(recorder.getMaxAltitude());
        track.setMinAltitude(recorder.getMinAltitude());

        double[] coords = recorder.getTrackCoordinates();
        track.setAscent((int) coords[0]);
        track.setDescent((int) coords[1]);

        track.setTotalAverageSpeed(recorder.getAverageSpeed());
        track.setAverageSpeed(recorder.getMovingAverageSpeed());
        track.setMaxSpeed(recorder.getMaxSpeedValue());

        if (recorder.getLastPoint() != null) {
            Location lastLocation = recorder.getLastPoint();
            // A zero fix time is not copied, keeping the previous GPS timestamp.
            if (lastLocation.getTime() != 0) {
                track.setGpsTimestampInMillis(lastLocation.getTime());
            }
        }
    }

    /**
     * Loads an existing track for tracking/recording or imports a new one from an URI.<br>
     * <br>
     * Runs async and just returns an initialized instance, execution is started via {@link #executeOnPool}.
     */
    private class TrackLoadTask extends ActivityLoadingTask<Void, Void, List<GPXTrack>> {

        private String source;
        private boolean isExternal;
        private String geometryTemplate;
        private int trackIndex;
        private boolean createNew;


        /**
         * Constructor for the TrackLoadTask class.<br>
         * <br>
         * Handles loading process of track either from the ooi cache or an external URI.
         *
         * @param source           Either the Ooi ID or the URI string.
         * @param isExternal       If true, source is URI, else ID
         * @param geometryTemplate Initial geometry, if there is no ID or data load available.
         * @param trackIndex       If an external URI contains multiple <trk>'s, defines which should be loaded, -1 for list
         * @param createNew        Create a new track if no source was specified
         */
        public TrackLoadTask(String source, boolean isExternal, String geometryTemplate, int trackIndex, boolean createNew) {
            // No activity is passed here; hasActivity fetches it from the listener when needed.
            super(null);
            this.source = source;
            this.isExternal = isExternal;
            this.geometryTemplate = geometryTemplate;
            this.trackIndex = trackIndex;
            this.createNew = createNew;
        }

        @Override
        protected List<GPXTrack> doInBackground(Void... params) {
            List<GPXTrack> loadedTracks = new ArrayList<>();
            GPXTrack loadedTrack = null;
            if (source != null) {
                // existing track for activity, either loaded as ooi or file import
                if (!isExternal) {
                    loadedTrack = (GPXTrack) DetailedOoiCache.loadDetailedOoi(new Ooi(source, OoiType.TRACK));
                } else {
                    // external gpx file link
                    Uri uri = Uri.parse(source);

                    // Only -1 asks for the title list; any other index parses directly.
                    if (trackIndex == -1) {
                        // additional check for list of tracks to choose one, leave early if required
                        List<GPXTrack> tracksInFile = GpxTrackParser.readTrackTitles(TrackRecorderService.this, uri);
                        // The list is returned only for more than one track; a single-track file
                        // falls through and parses with index -2.
                        if (tracksInFile != null && tracksInFile.size() > 1 && (trackIndex < 0 || trackIndex >= tracksInFile.size())) {
                            return tracksInFile;
                        }
                    }

                    // parse track with selected index.
                    // gui starts at index 1, array at 0
                    List<GPXTrack> tracks = GpxTrackParser.parseTracks(TrackRecorderService.this, uri, trackIndex - 1);
                    if (tracks != null && tracks.size() > 0) {
                        // track successfully loaded
                        loadedTrack = tracks.get(0);

                        // The imported track is saved under the host activity, which must be set
                        // by then.
                        TrackingLauncher.saveTrack((Context) getActivity(), loadedTrack);
                    }
                }
            } else {
                // new track for activity, build skeleton instance for activity only
                loadedTrack = new GPXTrack();
                loadedTrack.setType(OoiType.TRACK);
                if (createNew) {
                    loadedTrack.setId(Ooi.createNewId());
                    // A new track's title is the current local date and time.
                    loadedTrack.setTitle(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
                    // on successful save, add the new track to the my tracks basket
                    if (DetailedOoiCache.saveDetailedWithDefaultKey(loadedTrack)) {
                        BasketManager.getRepository(TrackRecorderService.this).addToBasket((TourOrPoi) loadedTrack, BasketType.MYTRACKS);
                    }
                } else {
                    loadedTrack.setTitle(TrackRecorderService.this.getString(R.string.Track_aufzeichnen));
                }
                if (geometryTemplate != null) {
                    loadedTrack.setGeometryTemplate(geometryTemplate);
                }
            }
            if (loadedTrack != null) loadedTracks.add(loadedTrack);
            return loadedTracks;
        }

        @Override
        protected boolean hasActivity() {

            // The activity is refreshed from the listener on each check, so a recreated host
            // activity is picked up.
            if(listener != null){
                setActivity(listener.getHostActivity());
            }

            return super.hasActivity() && listener != null;
        }

        @Override
        protected void onCancelRequested() {
            // Finish host activity when load task has been cancelled
            getActivity().finish();
        }

        @Override
        protected void onPostExecute(List<GPXTrack> tracks) {
            super.onPostExecute(tracks);
            // Exactly one track is loaded into the service; more than one means the user must
            // pick.
            if (tracks != null && tracks.size() == 1) {
                track = tracks.get(0);
                if (track.getType() == OoiType.TRACK) {
                    // Only TRACK types restore recorder state; an id triggers an immediate export.
                    recorder.restoreFromTrack(track);

                    if (track.getId() != null) {
                        exportTrackAsync();
                    }
                }
                if (listener != null) {
                    listener.onTrackLoaded(tracks.get(0));
                }

                // Recording begins only after the track is set, so onPointAdded always has a track
                // to update.
                if (createNew) {
                    // and finally start recording now that we have the data loaded.
                    recorder.startRecording();
                }
            } else if (tracks != null && tracks.size() > 1) {
                if (listener != null) {
                    listener.onMultipleTracksLoaded(tracks);
                }
            } else {
                if (listener != null) {
                    listener.onNoTrackFound();
                }
            }
        }
    }
}
