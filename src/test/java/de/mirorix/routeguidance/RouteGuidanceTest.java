/*
 * Exercises route guidance under Robolectric with simulated GPS fixes on a shadowed clock. fix
 * moves the clock two seconds, hands an accurate GPS location to the shadow LocationManager and
 * lets background work settle through idleTasks. spokenAtTheEnd walks a route's whole geometry in
 * short steps and returns the last text spoken. Every test binds the guidance service to the
 * application by hand before building the activity, and the tests that speak call the speech
 * engine's init listener themselves. One test loads a tour from the content stub server; the turn
 * test builds its tour in place with no network.
 */
package de.mirorix.routeguidance;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.zendelix.eggental.R;

import com.lorlavio.device.sdk.simulator.ConnectIqManager;
import com.lorlavio.protocol.values.MessageDecoder;

import de.mirorix.api.ApiClient;
import de.mirorix.application.Services;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.ToolsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guidance along a tour that turns right after 300 m, offline (the turns are found in the
 * geometry): near the turn it is announced through TextToSpeech and shown, away from the route
 * the screen and the notification report the distance back to it, which goes once back on it, the
 * Connect IQ watch a warning. A tour of the data set, with the crossings its guidance loads from
 * the routing stand-in, is guided to its end.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
// the location filter's, the recorder's and the presenter's clock is the shadowed one
@Config(instrumentedPackages = {"de.mirorix.location", "de.mirorix.tracking", "de.mirorix.helpers", "de.mirorix.routeguidance"})
public class RouteGuidanceTest {

	// Set anew by each instance test that uses them; nothing resets them between tests.
	private Application app;
	private ServiceController<RouteGuidanceService> serviceController;

	private static void fix(double lat, double lon) {
		// Each fix is two seconds after the previous one on the shadowed clock, so the fix time
		// and the elapsed-realtime stamp move forward together.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// A 5 m accuracy keeps every fix well within the few tens of metres the guidance steps
		// work with.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		// simulateLocation delivers the fix to the listeners registered with the shadow
		// LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idleTasks();
	}

	/** Route loading and each position update run in the background. */
	private static void idleTasks() {
		// Twenty rounds of idling the main looper, each followed by a 10 ms sleep, give about 200
		// ms for background threads to post results. An interrupt ends the wait early without
		// rethrowing.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Opens the guidance screen with the intent (GPS on, voice on), goes through the points of the
	 * route's line to its end and waits there; what was spoken last.
	 */
	public static String spokenAtTheEnd(Intent open) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ToolsMenu.gps();
		Services.getRegionPreferences().setTtsOutput(true);
		ServiceController<RouteGuidanceService> service = Robolectric.buildService(RouteGuidanceService.class).create();
		// With this mapping, bindService on the application hands out the binder of the already
		// created service, so the activity talks to that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouteGuidanceService.class), service.get().onBind(null));
		Robolectric.buildActivity(RouteGuidanceActivity.class, open).setup();
		idleTasks();
		ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Calling onInit with SUCCESS makes the shadow engine ready to speak; until then nothing
		// is spoken.
		voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The geometry is the same space-separated "lon,lat" text the RouteInput carries in the
		// intent bundle.
		String[] line = RouteInput.fromBundle(open.getBundleExtra("guidanceinput")).getGeometry().split(" ");
		double[] at = latLon(line[0]);
		// The first fix lands on the start. The loop's first point is that same start, so its
		// distance is 0, ceil gives 0 parts and no extra fix is sent.
		fix(at[0], at[1]);
		for (String point : line) {
			double[] to = latLon(point);
			float[] metres = new float[1];
			Location.distanceBetween(at[0], at[1], to[0], to[1], metres);
			// steps under the 40 m from which the guidance looks for its segment anew
			for (int k = 1, parts = (int) Math.ceil(metres[0] / 35); k <= parts; k++) {
				fix(at[0] + k * (to[0] - at[0]) / parts, at[1] + k * (to[1] - at[1]) / parts);
			}
			at = to;
		}
		// still there once a segment's announcement may be repeated (10 s)
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		// A second fix at the end, after the 10 s wait, gives the guidance a fresh position from
		// which to repeat its announcement.
		fix(at[0], at[1]);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		idleTasks();
		return voice.getLastSpokenText();
	}

	/** {lat, lon} of a "lon,lat[,alt]" point. */
	private static double[] latLon(String point) {
		String[] values = point.split(",");
		// The point stores longitude first, so values[1] becomes the latitude at index 0.
		return new double[] {Double.parseDouble(values[1]), Double.parseDouble(values[0])};
	}

	/** The lake's round (1001) with the crossings its guidance loads: the target is spoken at its end. */
	@Test
	public void aTourIsGuidedToItsEnd() throws Exception {
		ContentStubServer server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
		try {
			ToolsMenu.freshApiClient();
			DetailedTourOrPoi tour = ApiClient.getInstance(RuntimeEnvironment.getApplication()).loadTourOrPoi("1001");
			Intent open = new Intent(RuntimeEnvironment.getApplication(), RouteGuidanceActivity.class);
			open.putExtra("guidanceinput", RouteInput.fromPoi(tour));
			// The tour is walked to its last point, and the final announcement must be the arrival
			// at the target.
			assertEquals("Jetzt Ziel erreicht", spokenAtTheEnd(open));
		} finally {
			server.stop();
		}
	}

	@Test
	public void voiceGuidanceIsSwitchedOnOnceTheSpeechDataCheckPasses() {
		app = RuntimeEnvironment.getApplication();
		// a speech engine that answers the speech data check
		Intent check = VoiceAnnouncer.createCheckDataIntent();
		ResolveInfo engine = new ResolveInfo();
		engine.activityInfo = new ActivityInfo();
		engine.activityInfo.packageName = "com.example.tts";
		engine.activityInfo.name = "CheckVoiceData";
		// The check intent now resolves to an activity, so the screen can start it for a result.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(check, engine);
		serviceController = Robolectric.buildService(RouteGuidanceService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouteGuidanceService.class), serviceController.get().onBind(null));
		RouteGuidanceActivity screen = Robolectric.buildActivity(RouteGuidanceActivity.class, new Intent(app, RouteGuidanceActivity.class)).setup().get();

		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.Sprachausgabe), View.FIND_VIEWS_WITH_TEXT);
		Switch voice = (Switch) found.get(0);
		// The switch starts off. A click does not switch voice on directly: it starts the data
		// check and leaves the preference off.
		assertFalse(voice.isChecked());
		voice.performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(check.getAction(), asked.getAction());
		assertFalse(Services.getRegionPreferences().isVoiceEnabled());

		// Only a CHECK_VOICE_DATA_PASS result turns the switch on and stores the voice preference.
		shadowOf(screen).receiveResult(asked, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		assertTrue(voice.isChecked());
		assertTrue(Services.getRegionPreferences().isVoiceEnabled());
	}

	@Test
	public void nextTurnIsAnnouncedNearItAndLeavingTheRouteIsReported() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With no active network, the turns must come from the tour's own geometry.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Services.getRegionPreferences().setTtsOutput(true);

		DetailedTourOrPoi tour = new DetailedTourOrPoi();
		tour.setId("77");
		tour.setTitle("Ums Eck");
		// The points run from 46.4 N about 300 m north (0.0027° × 111 km), then about 300 m east
		// (0.0039° × 111 km × cos 46.4°). At the second point the route turns right.
		tour.setGeometry("11.5,46.4 11.5,46.4027 11.5039,46.4027");
		Intent open = new Intent(app, RouteGuidanceActivity.class);
		open.putExtra("guidanceinput", RouteInput.fromPoi(tour));

		serviceController = Robolectric.buildService(RouteGuidanceService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouteGuidanceService.class), serviceController.get().onBind(null));
		ActivityController<RouteGuidanceActivity> controller = Robolectric.buildActivity(RouteGuidanceActivity.class, open).setup();
		RouteGuidanceActivity screen = controller.get();
		idleTasks();
		ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		fix(46.4000, 11.5000);
		// This fix is 0.002° north, about 222 m along the first stretch and some 78 m before the
		// turn. The later 5 s wait gives time for the announcement.
		fix(46.4020, 11.5000);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		idleTasks();

		ViewGroup views = (ViewGroup) screen.findViewById(android.R.id.content);
		views = (ViewGroup) views.getChildAt(0);
		// The views are found by their position in the layout: child 1 holds the turn text, and
		// children 4 and 5 are read further down.
		String turn = ((TextView) views.getChildAt(1)).getText().toString();
		assertTrue(turn.length() > 0);
		// The spoken text is passed as the assertion message, so a failure shows what was actually
		// said.
		assertTrue(voice.getLastSpokenText(), voice.getLastSpokenText().contains(turn));

		// 150 m east of the first stretch
		fix(46.4010, 11.5020);
		// fix has already idled the looper, so child 4 already shows the distance back to the
		// route.
		String remaining = ((TextView) views.getChildAt(4)).getText().toString();
		assertTrue(remaining.length() > 0);
		// The service's foreground notification carries the warning in its title, built from the
		// two string resources.
		String warning = shadowOf(serviceController.get()).getLastForegroundNotification().extras.getString("android.title");
		assertEquals(app.getString(R.string.Achtung) + ": " + app.getString(R.string.Nicht_auf_der_Route), warning);
		// the Connect IQ watch (the SDK's simulated one) gets the warning too
		List<byte[]> payloads = ConnectIqManager.getInstance().getReceivedPayloads();
		// The newest payload sent to the simulated watch is decoded, and its first value is read
		// as text.
		String watch = String.valueOf(MessageDecoder.decode(payloads.get(payloads.size() - 1)).get(0).getValue());
		assertTrue(watch, watch.contains("instruction=>warning"));

		// back on the route, on its last stretch: no distance back to the route, no next stretch
		fix(46.4027, 11.5020);
		// After the earlier off-route fix, both fields are emptied once the position lies on the
		// route's last stretch.
		assertEquals("", ((TextView) views.getChildAt(4)).getText().toString());
		assertEquals("", ((TextView) views.getChildAt(5)).getText().toString());
	}
}
