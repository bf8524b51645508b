/*
 * onCreate builds the UI, adds the map fragment on first creation, starts the service unless
 * opened from the notification, and always binds. The connection registers this screen as
 * listener, calls loadTrack and refreshes the views. The service answers through onTrackLoaded,
 * onMultipleTracksLoaded or onNoTrackFound. Recorder callbacks such as onDurationChanged come from
 * other threads and reach the views only through updateViewsOnUiThread. The service field is null
 * until bound, so every use checks it.
 */
package de.mirorix.tracking;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.adapters.GpxWaypointAdapter;
import de.mirorix.application.PermissionRequester;
import de.mirorix.format.FormatterFactory;
import de.mirorix.format.TimeFormatter;
import de.mirorix.fragments.MapFragment;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.GPXTrack;

import java.util.List;
import java.util.Vector;

/**
 * The track recorder screen: starts, pauses, resumes and stops a recording of the
 * TrackRecorderService and shows its distance, time and ascent. Extras: "ooi" (a track to go on
 * with) and "geometryTemplate" (an encoded tour geometry as template) are handed to the service,
 * and so is the data Uri of a GPX file opened with this screen (the import extras);
 * "fromNotification" only binds to the running service. The map below shows the track's line as it
 * is recorded, with the template's line, in the layers of "ooi_layer_info" (the template tour's);
 * the list under it shows the track's GPX waypoints and images (GpxWaypointAdapter).
 */
public class TrackingTabActivity extends BaseActivity implements TrackRecorderService.TrackRecorderListener, TrackingListener {

	/**
	 * Null before onServiceConnected and after onServiceDisconnected; the click handlers,
	 * togglePause and updateViews check it.
	 */
	private TrackRecorderService service;

	private TextView distanceView;
	private TextView timeView;
	private TextView ascentView;
	private Button startButton;
	private Button pauseButton;
	private Button stopButton;
	private GpxWaypointAdapter waypointAdapter;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The LocalBinder cast works only because the service runs in this process.
			service = ((TrackRecorderService.LocalBinder) binder).getService();
			// Listeners are registered before loadTrack so the load's callbacks reach this screen.
			service.setListener(TrackingTabActivity.this);
			service.addRecordingListener(TrackingTabActivity.this);
			// Starts a pending load or replays the loaded track through onTrackLoaded.
			service.loadTrack();
			updateViews();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Track_aufzeichnen));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		distanceView = new TextView(this);
		timeView = new TextView(this);
		ascentView = new TextView(this);
		startButton = new Button(this);
		startButton.setText(R.string.Aufzeichnen);
		pauseButton = new Button(this);
		stopButton = new Button(this);
		stopButton.setText(R.string.Stopp);
		layout.addView(distanceView);
		layout.addView(timeView);
		layout.addView(ascentView);
		layout.addView(startButton);
		layout.addView(pauseButton);
		layout.addView(stopButton);
		FrameLayout mapContainer = new FrameLayout(this);
		mapContainer.setId(R.id.tracking_map);
		// A height of 0 with weight 1 lets the map take all height the other views leave.
		layout.addView(mapContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		RecyclerView waypointList = new RecyclerView(this);
		waypointList.setId(R.id.tracking_waypoints);
		waypointList.setLayoutManager(new LinearLayoutManager(this));
		waypointAdapter = new GpxWaypointAdapter(this);
		waypointList.setAdapter(waypointAdapter);
		layout.addView(waypointList);
		setContentView(layout);
		// On re-creation the fragment manager restores the map itself; adding it again would stack
		// a second map in the container.
		if (savedInstanceState == null) {
			MapFragment map = new MapFragment();
			Bundle mapArgs = new Bundle();
			// The template tour's layer info is handed on unchanged to the map.
			mapArgs.putParcelable("ooi_layer_info", getIntent().getParcelableExtra("ooi_layer_info"));
			map.setArguments(mapArgs);
			getSupportFragmentManager().beginTransaction().add(R.id.tracking_map, map).commit();
		}

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNewRecording();
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePause();
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service != null) {
					service.stopRecording();
				}
			}
		});

		// startInstantly false: the service loads or imports the track but does not start
		// recording.
		Intent serviceIntent = createServiceIntent(false);
		// From the notification the service already holds the recorded track.
		if (!getIntent().getBooleanExtra("fromNotification", false)) {
			startService(serviceIntent);
		}
		// Always bound, which onDestroy relies on when it unbinds unconditionally.
		bindService(serviceIntent, connection, BIND_AUTO_CREATE);
		updateViews();
	}

	/**
	 * Copies the launching intent's "ooi" and "geometryTemplate" extras so every start command
	 * describes the same track.
	 */
	private Intent createServiceIntent(boolean startInstantly) {
		Intent intent = new Intent(this, TrackRecorderService.class);
		if (getIntent().hasExtra("ooi")) {
			intent.putExtra("ooi", (Parcelable) getIntent().getParcelableExtra("ooi"));
		}
		if (getIntent().hasExtra("geometryTemplate")) {
			intent.putExtra("geometryTemplate", getIntent().getStringExtra("geometryTemplate"));
		}
		// A GPX file opened with this screen is imported by the service; a new recording does not
		// import it again.
		if (getIntent().getData() != null && !startInstantly) {
			intent.putExtra("openedExternal", true);
			intent.putExtra("dataUriString", getIntent().getData().toString());
		}
		// Always set explicitly, so the service receives false rather than a missing extra.
		intent.putExtra("startInstantly", startInstantly);
		return intent;
	}

	/**
	 * The service loads the track anew (a new one in MYTRACKS without an "ooi") and starts
	 * recording once it is loaded; the recorder needs the location permission.
	 */
	private void startNewRecording() {
		// Recording starts only after the permission flow; the new intent carries startInstantly
		// true and no import extras.
		requestPermission(PermissionRequester.Permission.TRACK_RECORDING, new PermissionRequester.OnFinishedListener() {
			@Override
			public void onFinished() {
				startService(createServiceIntent(true));
			}
		});
	}

	private void togglePause() {
		if (service == null) {
			return;
		}
		// The button is enabled only outside STOPPED, so the else branch handles PAUSED.
		if (service.getRecordingState() == TrackRecorder.RecorderState.STARTED) {
			service.pauseRecording();
		} else if (!service.resumeRecording()) {
			// The recorder does not start without GPS.
			showErrorMessage(R.string.GPS_ist_deaktiviert_);
		}
	}

	private void updateViews() {
		GPXTrack track = service != null ? service.getTrack() : null;
		if (track != null) {
			service.updateTrack();
			FormatterFactory formatters = FormatterFactory.getInstance(this);
			distanceView.setText(getString(R.string.Strecke) + ": " + formatters.distances().format(track.getLength()));
			timeView.setText(getString(R.string.Zeit_insgesamt) + ": " + TimeFormatter.getInstance(this).format(TimeFormatter.TimeFormat.HH_MM_SS_h_m, track.getRecordingTime()));
			ascentView.setText(getString(R.string.Aufstieg) + ": " + formatters.getAltitudeFormatter().format(track.getAscent()));
		}

		// Without a bound service every button is disabled: start needs the service, and the
		// fallback STOPPED disables pause and stop.
		TrackRecorder.RecorderState state = service != null ? service.getRecordingState() : TrackRecorder.RecorderState.STOPPED;
		startButton.setEnabled(service != null && state == TrackRecorder.RecorderState.STOPPED);
		pauseButton.setEnabled(state != TrackRecorder.RecorderState.STOPPED);
		// The label names the next action: "resume" while paused, otherwise "pause".
		pauseButton.setText(state == TrackRecorder.RecorderState.PAUSED ? R.string.Fortsetzen : R.string.Pause);
		stopButton.setEnabled(state != TrackRecorder.RecorderState.STOPPED);
	}

	private void updateViewsOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The posted runnable may run after the activity is gone; isAlive skips updating
				// dead views.
				if (isAlive()) {
					updateViews();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed first, so the service no longer calls into this destroyed
		// activity.
		if (service != null) {
			service.removeRecordingListener(this);
			service.setListener(null);
			// Without a running recording the service has nothing left to do.
			if (isFinishing() && !service.isRecording()) {
				stopService(new Intent(this, TrackRecorderService.class));
			}
		}
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void onTrackLoaded(GPXTrack loadedTrack) {
		setTitle(loadedTrack.getTitle());
		getMap().showTrack(loadedTrack);
		waypointAdapter.setItems(loadedTrack.getGpxItems());
		updateViews();
	}

	/**
	 * Offers the file's tracks; the chosen one is imported through "trackIndex", its position in
	 * the service's list. Position 0 ("merge all tracks") is left out: the service loads only the
	 * first track for it.
	 */
	@Override
	public void onMultipleTracksLoaded(List<GPXTrack> loadedTracks) {
		// Entry 0 gets no title; e.g. merge plus three tracks gives three titles, and dialog
		// choice 0 maps to trackIndex 1.
		String[] titles = new String[loadedTracks.size() - 1];
		for (int i = 1; i < loadedTracks.size(); i++) {
			titles[i - 1] = loadedTracks.get(i).getTitle();
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.Auswaehlen)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent serviceIntent = createServiceIntent(false).putExtra("trackIndex", which + 1);
						startService(serviceIntent);
						// Binding anew starts the service's new load task (onServiceConnected).
						unbindService(connection);
						bindService(serviceIntent, connection, BIND_AUTO_CREATE);
					}
				})
				.show();
	}

	@Override
	public void onNoTrackFound() {
		ThreadUtils.showToastResource(this, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
		// Without a track there is nothing to show, so the screen closes after the toast.
		finish();
	}

	@Override
	public BaseActivity getHostActivity() {
		return this;
	}

	@Override
	public void onPointAdded(Vector<Location> geometry, Location lastLocation) {
		// The first point starts the track's geometry anew (TrackRecorderService.onPointAdded).
		if (geometry.size() == 1) {
			// A single point means the geometry was restarted, so the whole track is redrawn
			// instead of extended.
			getMap().showTrack(service.getTrack());
		} else {
			getMap().extendTrack(lastLocation);
		}
		updateViewsOnUiThread();
	}

	private MapFragment getMap() {
		// Looked up by container id each time, so the fragment is found again after the activity
		// is re-created.
		return (MapFragment) getSupportFragmentManager().findFragmentById(R.id.tracking_map);
	}

	@Override
	public void onLocationUpdated(Location lastLocation) {
	}

	/**
	 * Called from the recorder's timer thread.
	 */
	@Override
	public void onDurationChanged(int seconds) {
		updateViewsOnUiThread();
	}

	@Override
	public void onStateChanged(TrackRecorder.RecorderState state) {
		updateViewsOnUiThread();
	}
}
