/*
 * Records tracks through TrackRecorderService with Robolectric's clock and GPS shadows.
 * openRecorder() creates the service by hand and registers its binder. It delivers the screen's
 * startService intents to onStartCommand itself, then shows the screen once a track has loaded.
 * fix() advances the shadowed clock before each location, so the recorder's times follow the
 * seconds the tests pass. The tests drive the screen's buttons by label and read its statistics
 * and map. They stop the recording and check the result through the My Tracks list and the
 * exported GPX file.
 */
package de.mirorix.tracking;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zendelix.eggental.R;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.application.AppDirectories;
import de.mirorix.format.FormatterFactory;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.helpers.SessionManager;
import de.mirorix.links.UriNavigator;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tools.ToolsMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording through the screen menu://trackRecorder opens: shadowed GPS fixes give the track's
 * distance, time and ascent and the line on the screen's map, a stretch paused from the notification is left out, the
 * stopped track is listed under my tracks and its GPX file parses back to the recorded points; a
 * resume refused with GPS off leaves the recording paused, to be stopped and listed.
 */
@RunWith(RobolectricTestRunner.class)
// the recorder's and the location filter's clock (System.currentTimeMillis) is the shadowed one
@Config(instrumentedPackages = {"de.mirorix.location", "de.mirorix.tracking", "de.mirorix.helpers"})
public class TrackRecordingTest {

	// These fields are set anew for each test by openRecorder().
	private Application app;
	private ServiceController<TrackRecorderService> serviceController;
	private TrackingTabActivity screen;

	@Before
	public void openRecorder() throws Exception {
		// Each test gets a new application, so everything below is set up again.
		app = RuntimeEnvironment.getApplication();
		// each test's own location manager feeds the app-wide LocationTracker
		ToolsMenu.gps();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowApplication shadowApp = shadowOf(app);
		// Location and storage permissions are granted so neither the screen nor the service stops
		// to ask.
		shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is already on from gps(); the provider is enabled again on this test's location
		// manager.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Intent open = UriNavigator.buildIntent(app, "menu://trackRecorder", "Track");
		// The route must resolve to the recorder screen, because the test builds that screen from
		// the route's intent.
		assertEquals(TrackingTabActivity.class.getName(), open.getComponent().getClassName());

		serviceController = Robolectric.buildService(TrackRecorderService.class).create();
		// bindService from the screen connects to this hand-made instance, which the tests inspect
		// through serviceController.
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecorderService.class), serviceController.get().onBind(null));
		// the service's onStartCommand comes before the bound screen's connection, as on a device
		ActivityController<TrackingTabActivity> controller = Robolectric.buildActivity(TrackingTabActivity.class, open).create();
		// The screen is only created at this point; the intents it started are delivered before
		// start and resume.
		deliverStartedServiceIntents();
		screen = controller.start().resume().visible().get();
		idleUntilLoaded();
	}

	/** The screen's startService calls reach the service (Robolectric does not start services). */
	private void deliverStartedServiceIntents() {
		Intent started;
		// Drains every queued startService intent in order, each with startId 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			serviceController.get().onStartCommand(started, 0, 1);
		}
	}

	private void idleUntilLoaded() {
		// Polls for up to 100 × 10 ms = 1 s until the service holds a track; on timeout it returns
		// without failing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (serviceController.get().getTrack() != null) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The recorder screen's button with the given label. */
	private Button button(int labelRes) {
		// The search is by visible label because the buttons change with the state, for example
		// Pause and Fortsetzen. It returns null when no button shows that label.
		return findButton(screen.getWindow().getDecorView(), screen.getString(labelRes));
	}

	private static Button findButton(View view, String label) {
		// Depth-first search: the first button whose text equals the label wins.
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void fix(int secondsLater, double lat, double lon, double altitude) {
		// The clock moves first, so the location's time and the recorder's clock advance together.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(secondsLater));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(altitude);
		// A 5 m accuracy is set on every location.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TrackRecorderService startRecording() {
		button(R.string.Aufzeichnen).performClick();
		// The record button's startService only reaches the service once delivered here.
		deliverStartedServiceIntents();
		idleUntilLoaded();
		return serviceController.get();
	}

	@Test
	public void theRecordingTimeShowsItsWholeMinutesAndSeconds() {
		TrackRecorderService service = startRecording();
		fix(2, 46.4000, 11.5000, 1000);
		// Recording time counts from the start: 2 s + 41 s = 43 s, shown as 0:43.
		fix(41, 46.4010, 11.5000, 1000);

		assertEquals(43, service.getTrack().getRecordingTime());
		// The Pause button's parent also holds the statistics texts: 0 distance, 1 time, 2 ascent.
		ViewGroup screenViews = (ViewGroup) button(R.string.Pause).getParent();
		assertEquals(screen.getString(R.string.Zeit_insgesamt) + ": 0:43 min", ((TextView) screenViews.getChildAt(1)).getText().toString());
	}

	@Test
	public void recordingGivesDistanceTimeAndAscentWithoutThePausedStretchAndIsListedUnderMyTracks() throws Exception {
		TrackRecorderService service = startRecording();
		assertEquals(TrackRecorder.RecorderState.STARTED, service.getRecordingState());

		// the first fix only places the recorder; points 111 m apart
		fix(2, 46.4000, 11.5000, 1000);
		fix(2, 46.4010, 11.5000, 1010);
		fix(2, 46.4020, 11.5000, 1030);
		// paused from the notification's first action
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertEquals(screen.getString(R.string.Pause), shown.actions[0].title.toString());
		// The action's PendingIntent holds the intent it would deliver, and that intent is passed
		// to onStartCommand directly with startId 2.
		service.onStartCommand(shadowOf(shown.actions[0].actionIntent).getSavedIntent(), 0, 2);
		idleTasks();
		assertEquals(TrackRecorder.RecorderState.PAUSED, service.getRecordingState());
		// a kilometre there and back while paused (GPS then reports every 300 s)
		fix(310, 46.4100, 11.5000, 1100);
		fix(310, 46.4020, 11.5000, 1030);
		button(R.string.Fortsetzen).performClick();
		fix(2, 46.4030, 11.5000, 1025);

		ViewGroup screenViews = (ViewGroup) button(R.string.Pause).getParent();
		// 0.001° of latitude is about 111 m, and 222 ± 1 m is two such steps, so the stretch
		// walked while paused adds nothing.
		assertEquals(222, service.getTrack().getLength(), 1);
		assertEquals(20, service.getTrack().getAscent());
		// Time adds only the unpaused seconds: 2 + 2 + 2 before the pause and 2 after it make 8,
		// while the 620 s paused are left out.
		assertEquals(8, service.getTrack().getRecordingTime());
		// The expected text goes through the app's own formatter, so the test does not depend on
		// the number format.
		assertEquals(screen.getString(R.string.Strecke) + ": " + FormatterFactory.getInstance(screen).distances().format(service.getTrack().getLength()),
				((TextView) screenViews.getChildAt(0)).getText().toString());
		assertEquals(screen.getString(R.string.Zeit_insgesamt) + ": 0:08 min", ((TextView) screenViews.getChildAt(1)).getText().toString());
		assertEquals(screen.getString(R.string.Aufstieg) + ": " + FormatterFactory.getInstance(screen).getAltitudeFormatter().format(20),
				((TextView) screenViews.getChildAt(2)).getText().toString());
		// the screen's map shows the recorded line
		List<LatLng> line = screenMap().getPolylines().get(0).getPoints();
		// Four points, matching the four locations sent while not paused; the two sent while
		// paused are not in the line.
		assertEquals(4, line.size());
		assertEquals(SessionManager.parseLatLngs(service.getTrack().getGeometry()), line);

		button(R.string.Stopp).performClick();
		idleTasks();
		assertEquals(TrackRecorder.RecorderState.STOPPED, service.getRecordingState());

		// the stopped track is kept as a tour of MYTRACKS: my tracks lists it
		ListAdapter list = myTracks();
		assertEquals(1, list.getCount());
		assertEquals(service.getTrack().getTitle(), ((TourOrPoi) list.getItem(0)).getTitle());

		// its GPX file parses back to the recorded points
		File gpx = new File(AppDirectories.ExternalStorageDirectories.getTracksDirectory(app), service.getTrack().getGpxFilename() + ".gpx");
		// The file name is the track's GPX file name plus ".gpx", in the tracks directory.
		GPXTrack parsed = GpxTrackParser.parseTracks(app, Uri.fromFile(gpx), -1).get(0);
		List<Location> points = SessionManager.parseLocations(parsed.getGeometry());
		List<Location> recorded = SessionManager.parseLocations(service.getTrack().getGeometry());
		assertEquals(recorded.size(), points.size());
		for (int i = 0; i < points.size(); i++) {
			// Latitude must match within 1e-6° and altitude within 1 m.
			assertEquals(recorded.get(i).getLatitude(), points.get(i).getLatitude(), 1e-6);
			assertEquals(recorded.get(i).getAltitude(), points.get(i).getAltitude(), 1);
		}
	}

	@Test
	public void aResumeRefusedWithGpsOffLeavesTheRecordingPausedAndStopKeepsIt() {
		TrackRecorderService service = startRecording();
		fix(2, 46.4000, 11.5000, 1000);
		fix(2, 46.4010, 11.5000, 1010);
		button(R.string.Pause).performClick();
		// GPS is switched off after pausing, so the following resume is refused.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		button(R.string.Fortsetzen).performClick();
		idleTasks();
		// the screen and the notification show the recording as paused
		assertEquals(TrackRecorder.RecorderState.PAUSED, service.getRecordingState());
		// The resume button stays enabled, so the user can try again.
		assertTrue(button(R.string.Fortsetzen).isEnabled());
		// The notification's first action now offers resume, matching the paused state.
		assertEquals(screen.getString(R.string.Fortsetzen), shadowOf(service).getLastForegroundNotification().actions[0].title.toString());

		button(R.string.Stopp).performClick();
		idleTasks();
		assertEquals(TrackRecorder.RecorderState.STOPPED, service.getRecordingState());
		assertEquals(service.getTrack().getTitle(), ((TourOrPoi) myTracks().getItem(0)).getTitle());
	}

	/** The list of "Meine Tracks" as the menu opens it. */
	private ListAdapter myTracks() {
		DetailListTabActivity myTracks = Robolectric.buildActivity(DetailListTabActivity.class,
				UriNavigator.buildIntent(app, "menu://myTracks", "Meine Tracks")).setup().get();
		idleTasks();
		// The list loads in the background, so idleTasks runs before the adapter is read.
		return ((TourOrPoiListFragment) myTracks.getCurrentFragment()).getListAdapter();
	}

	private GoogleMap screenMap() {
		// A one-element array lets the anonymous callback hand the map out.
		final GoogleMap[] ready = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.tracking_map).getChildFragmentManager()
				.findFragmentById(R.id.map_fragment_container)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				ready[0] = map;
			}
		});
		// Idling runs the queued callback; if it has not run, null is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}

	/** Background tasks (load, export, list) and their results on the main looper. */
	private void idleTasks() {
		// Waits a fixed 20 × 10 ms without checking any condition, idling the main looper each
		// time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
