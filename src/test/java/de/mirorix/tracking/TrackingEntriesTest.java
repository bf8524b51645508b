/*
 * Drives the recorder screen through Robolectric, wiring up the recorder service by hand.
 * showRecorder creates the service and registers its binder for bindService. It then creates the
 * activity from the given intent and feeds every service start the activity queued into
 * onStartCommand, before starting and resuming the activity. openRecorder adds a wait until the
 * service holds a track, and await idles the main looper so that results posted there are
 * delivered. showRecorder sets the field screen, so it must run before any test reads screen. The
 * template test runs a local content stub server for the API calls and stops it in finally.
 */
package de.mirorix.tracking;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.helpers.SessionManager;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.stubserver.ContentStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder screen's other ways in: a GPX file opened from another app is imported and shown,
 * with its waypoints listed, or, when it holds several tracks, the one the user picks; and a tour's details menu entry "use as
 * template" opens it with the tour's geometry as template.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrackingEntriesTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards; the GPX files are written
	 * there and opened through file URIs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by showRecorder and read afterwards by the tests.
	 */
	private TrackingTabActivity screen;

	@Test
	public void aGpxFileOpenedFromOutsideShowsItsTrackInTheRecorder() throws Exception {
		File gpx = folder.newFile("runde.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\"><wpt lat=\"46.4\" lon=\"11.5\"><ele>1200</ele><name>Quelle</name></wpt><trk><name>Runde</name><trkseg>"
				+ "<trkpt lat=\"46.4\" lon=\"11.5\"><ele>1200</ele></trkpt><trkpt lat=\"46.41\" lon=\"11.5\"><ele>1300</ele></trkpt>"
				+ "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml");
		// This checks that the manifest's filter routes a GPX view intent to the recorder; if
		// nothing matches, resolveActivity gives null and the test fails right here.
		ActivityInfo handler = app.getPackageManager().resolveActivity(view, 0).activityInfo;
		assertEquals(TrackingTabActivity.class.getName(), handler.name);

		// setClassName makes the intent explicit, so Robolectric builds exactly the activity that
		// resolution picked.
		TrackRecorderService service = openRecorder(view.setClassName(app, handler.name));

		assertEquals("Runde", screen.getTitle().toString());
		// 0.01 degrees of latitude at equal longitude is about 1112 m, so the two track points
		// must give 1112 within 2 m; the waypoint does not count toward the track.
		assertEquals(1112, service.getTrack().getLength(), 2);
		// The geometry holds only the two trkpt elements, not the wpt.
		assertEquals(2, SessionManager.parseLocations(service.getTrack().getGeometry()).size());
		// the file's waypoint is listed under the map
		RecyclerView waypoints = screen.findViewById(R.id.tracking_waypoints);
		// The RecyclerView creates its child views only once it is measured and laid out; without
		// this, getChildAt(0) below would be null.
		waypoints.measure(0, 0);
		waypoints.layout(0, 0, 480, 800);
		assertEquals(1, waypoints.getAdapter().getItemCount());
		assertEquals("Quelle", ((TextView) waypoints.getChildAt(0).findViewById(R.id.gpxItemTitle)).getText().toString());
	}

	@Test
	public void aGpxFileWithTwoTracksShowsTheTrackTheUserPicks() throws Exception {
		File gpx = folder.newFile("zwei.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\">"
				+ "<trk><name>Erste</name><trkseg><trkpt lat=\"46.4\" lon=\"11.5\"><ele>1200</ele></trkpt><trkpt lat=\"46.41\" lon=\"11.5\"><ele>1300</ele></trkpt></trkseg></trk>"
				+ "<trk><name>Zweite</name><trkseg><trkpt lat=\"46.5\" lon=\"11.6\"><ele>900</ele></trkpt><trkpt lat=\"46.51\" lon=\"11.6\"><ele>950</ele></trkpt>"
				+ "<trkpt lat=\"46.52\" lon=\"11.6\"><ele>1000</ele></trkpt></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		// Unlike the first test, this intent is explicit and carries no MIME type, so only the
		// file's content decides what happens.
		TrackRecorderService service = showRecorder(new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx), app, TrackingTabActivity.class));
		// The picker appears only after the track titles have been read, so the looper is idled
		// until a dialog exists.
		await(() -> ShadowDialog.getLatestDialog() != null);
		ListView tracks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, tracks.getCount());
		assertEquals("Erste", tracks.getItemAtPosition(0));
		assertEquals("Zweite", tracks.getItemAtPosition(1));

		// Picking row 1 starts the service again with the choice; Robolectric only records that
		// start, so the next line forwards it to the service.
		shadowOf(tracks).performItemClick(1);
		deliverStartedServices(service);
		await(() -> service.getTrack() != null);

		assertEquals("Zweite", screen.getTitle().toString());
		// The second track has three trkpt elements, against two in the first, so the count shows
		// which one was parsed.
		assertEquals(3, SessionManager.parseLocations(service.getTrack().getGeometry()).size());
	}

	@Test
	public void aTrackWithoutANameKeepsTheListPositionOfTheTrackParsed() throws Exception {
		File gpx = folder.newFile("ohne.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\">"
				+ "<trk><trkseg><trkpt lat=\"46.4\" lon=\"11.5\"></trkpt></trkseg></trk>"
				+ "<trk><name>Zweite</name><trkseg><trkpt lat=\"46.5\" lon=\"11.6\"></trkpt></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		List<GPXTrack> titles = GpxTrackParser.readTrackTitles(app, Uri.fromFile(gpx));
		// Two tracks give three entries: position 0, plus one per track, including the nameless
		// one. "Zweite" therefore sits at position 2, and parsing index 2 - 1 = 1 must give that
		// same track.
		assertEquals(3, titles.size());
		// the service parses the list position minus one (position 0 merges)
		assertEquals(titles.get(2).getTitle(), GpxTrackParser.parseTracks(app, Uri.fromFile(gpx), 2 - 1).get(0).getTitle());
	}

	@Test
	public void aTourUsedAsTemplateOpensTheRecorderWithItsGeometry() throws Exception {
		ContentStubServer server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
		// The finally block stops the server even when an assertion fails.
		try {
			DetailedTourOrPoi tour = ApiClient.getInstance(app).getDetailedTourOrPoi("1002");
			DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class,
					new Intent(app, DetailsTabActivity.class).putExtra("ooi", tour)).setup().get();
			// The test waits until the details screen reports complete, so the menu below is
			// prepared against the finished screen.
			await(() -> details.isComplete());
			// The test calls create and then prepare, in the order Android does, so any visibility
			// set in onPrepareOptionsMenu is in place before findItem.
			Menu menu = new MenuBuilder(details);
			details.onCreateOptionsMenu(menu);
			details.onPrepareOptionsMenu(menu);
			MenuItem template = menu.findItem(R.id.details_menu_als_vorlage_verwenden);
			assertTrue(template.isVisible());

			details.onOptionsItemSelected(template);
			// The start may follow background work, so peek (which leaves the intent queued) is
			// polled first and getNextStartedActivity then takes it.
			await(() -> shadowOf(details).peekNextStartedActivity() != null);
			Intent recorder = shadowOf(details).getNextStartedActivity();
			assertEquals(TrackingTabActivity.class.getName(), recorder.getComponent().getClassName());

			// The tour's geometry must come back as the track's template geometry, not as recorded
			// geometry.
			List<Location> shown = SessionManager.parseLocations(openRecorder(recorder).getTrack().getGeometryTemplate());
			List<Location> points = SessionManager.parseLocations(tour.getGeometry());
			// The points are compared one by one, within 1e-5 degrees (about 1 m of latitude),
			// because both sides are parsed from geometry strings.
			assertEquals(points.size(), shown.size());
			for (int i = 0; i < points.size(); i++) {
				assertEquals(points.get(i).getLatitude(), shown.get(i).getLatitude(), 1e-5);
				assertEquals(points.get(i).getLongitude(), shown.get(i).getLongitude(), 1e-5);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Opens the screen with the intent and plays Android's part: the service it starts gets the
	 * start intents, and its binding reaches that service. Returns the service once it holds a track.
	 */
	private TrackRecorderService openRecorder(Intent open) {
		TrackRecorderService service = showRecorder(open);
		await(() -> service.getTrack() != null);
		return service;
	}

	/**
	 * Unlike openRecorder, this does not wait for a track, so the two-track test can answer the
	 * picker dialog first.
	 */
	private TrackRecorderService showRecorder(Intent open) {
		// The service is created before the activity, so its binder exists when the activity
		// binds.
		ServiceController<TrackRecorderService> controller = Robolectric.buildService(TrackRecorderService.class).create();
		TrackRecorderService service = controller.get();
		// Without this registration, a bindService call from the activity would reach nothing
		// instead of this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecorderService.class), service.onBind(null));
		// Only create runs here; the starts the activity made in onCreate are delivered before it
		// is started and resumed.
		ActivityController<TrackingTabActivity> activity = Robolectric.buildActivity(TrackingTabActivity.class, open).create();
		deliverStartedServices(service);
		screen = activity.start().resume().visible().get();
		return service;
	}

	private void deliverStartedServices(TrackRecorderService service) {
		Intent started;
		// This drains every queued start; each one gets flags 0 and startId 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(started, 0, 1);
		}
	}

	/** Runs the main looper until the condition holds (background work reports there). */
	private static void await(BooleanSupplier condition) {
		// After a 20 s deadline the loop stops, and the assertion below fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs the tasks queued on the main looper, and the short sleep gives background
			// threads time to post theirs.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
