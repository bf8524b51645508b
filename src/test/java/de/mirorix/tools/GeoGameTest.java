/*
 * Plays one geogame end to end under Robolectric. ContentStubServer is started once for the class
 * and serves the game. The game test goes from the games list to GeoGameWebActivity and sends
 * shadowed GPS locations through at(). It reads the rendered page through html() and link(), and
 * makes each choice by passing a link's address to onTitleChanged. Answer dialogs, the
 * notification and the mail intent are read back from Robolectric's shadows. A second test opens
 * the quiz guide from the menu and checks the bundled asset page it loads.
 */
package de.mirorix.tools;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import de.mirorix.location.LocalService;
import de.mirorix.location.ProximityServiceConnection;
import de.mirorix.stubserver.ContentStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A geogame from the content server's stand-in, played from the Tools menu: the game list offers
 * the server's game, its page shows the current station's question with its answer links once the
 * (simulated) GPS is at the station (a wrong choice is refused, the right one moves on; the last
 * station, without choices, ends the game), the solved game's solution goes out by mail, and the
 * solved game reopens with its solution. The location package runs on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "de.mirorix.location")
public class GeoGameTest {

	/**
	 * Shared by both tests; it is set in startStandIn before any test runs and stopped in
	 * stopStandIn after the last one.
	 */
	private static ContentStubServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// The server object returned here is the one stopStandIn later stops, so the field must be
		// set before anything else in this method.
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	@Test
	public void aGameIsPlayedByGoingToItsStationsAndStaysSolved() throws Exception {
		// gps() grants the location permission and resets LocationTracker, so the permission is
		// denied again on the next line to make the games screen ask for it.
		ShadowLocationManager gps = ToolsMenu.gps();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Robolectric does not bind services by itself. Registering the binder of a created
		// LocalService makes bindService calls for that component connect, which is what
		// watching() later looks for.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class),
				Robolectric.buildService(LocalService.class).create().get().onBind(new Intent()));
		// The cached ApiClient is dropped so the downloaded games are stored in this test's files.
		ToolsMenu.freshApiClient();
		Intent intent = ToolsMenu.open("menu://geogames");
		GeoGamingActivity games = Robolectric.buildActivity(GeoGamingActivity.class, intent).setup().get();
		ListView list = (ListView) ((ViewGroup) games.findViewById(android.R.id.content)).getChildAt(0);
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper each time, until the list
		// adapter has at least one game, because the list loads in the background.
		for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Rätselrunde am Lärchensee", list.getAdapter().getItem(0));

		// The tap needs no view; position 0 picks the first game, and allowLocation then answers
		// the permission request it triggers.
		list.performItemClick(null, 0, 0);
		ToolsMenu.allowLocation(games);
		// The intent GeoGamingActivity started is built into the page under test, which every
		// later helper call reads from.
		ActivityController<GeoGameWebActivity> page = Robolectric.buildActivity(GeoGameWebActivity.class, ToolsMenu.awaitStartedActivity(games)).setup();
		// the lake's question shows at the lake, not 3 km away
		at(gps, page, 46.4370, 11.5761);
		// 46.4370 and 46.4099 differ by 0.0271° of latitude, about 0.0271 × 111 km ≈ 3 km, so the
		// page still shows the station as not reached.
		assertTrue(html(page).contains("Station noch nicht erreicht."));
		// Only checks that the link is on the page; link() fails the test when it is not.
		link(page, "Zur naechsten Station");
		at(gps, page, 46.4099, 11.5761);
		// Index 0 takes the first notification posted, which here is the one for reaching the
		// station.
		Notification reached = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Die naechste Station wurde freigeschaltet.", shadowOf(reached).getContentText().toString());
		// The address of the "Rot" link is handed to onTitleChanged, which is how a choice reaches
		// the activity in this test.
		page.get().onTitleChanged(link(page, "Rot"));
		assertEquals("Leider ist die Antwort falsch.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the game goes on only once the location (taken back meanwhile) is allowed again
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		page.get().onTitleChanged(link(page, "Grün"));
		// The permission request comes from the page after the choice, so allowLocation is called
		// on the page activity, not on the games list.
		ToolsMenu.allowLocation(page.get());
		// The dialog shows the chosen answer, a blank line, then the solution collected so far.
		assertEquals("Grün\n\nLoesung bisher: GRÜN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		at(gps, page, 46.4251, 11.5602);
		page.get().onTitleChanged(link(page, "Holz"));
		// the last station has no choices: "weiter" ends the game
		at(gps, page, 46.4152, 11.5701);
		assertTrue(html(page).contains("Ziel erreicht."));
		page.get().onTitleChanged(link(page, "weiter"));
		// The solution joins the two right answers in station order: GRÜN + HOLZ gives GRÜNHOLZ.
		assertEquals("GRÜNHOLZ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The neutral button sends the solution; idling lets the started activity be recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity wraps the mail intent in EXTRA_INTENT, so the mail is read from
		// that extra.
		Intent mail = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:geogames@zendelix.com", mail.getDataString());
		assertEquals("Rätselrunde am Lärchensee", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("GRÜNHOLZ", mail.getStringExtra(Intent.EXTRA_TEXT));

		// reopened, the solved game shows its solution
		list.performItemClick(null, 0, 0);
		// A new page is built for the reopened game; with the game solved, no location is sent
		// before its HTML is checked.
		page = Robolectric.buildActivity(GeoGameWebActivity.class, ToolsMenu.awaitStartedActivity(games)).setup();
		assertTrue(html(page).contains("GRÜNHOLZ"));
	}

	@Test
	public void theQuizGuideOpensFromTheMenu() throws Exception {
		Intent guide = ToolsMenu.open("menu://geogameintro");
		// The menu route resolves to the generic WebViewActivity and passes the page through the
		// "url" extra.
		assertEquals(de.mirorix.activities.WebViewActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("file-newcontroller://geogame_intro.html", guide.getStringExtra("url"));
		// the page the screen loads from the assets explains the game
		de.mirorix.activities.WebViewActivity shown = Robolectric.buildActivity(de.mirorix.activities.WebViewActivity.class, guide).setup().get();
		// The WebView is the first child of fragment_container in this screen's layout.
		WebView web = (WebView) ((ViewGroup) shown.findViewById(com.zendelix.eggental.R.id.fragment_container)).getChildAt(0);
		// Removing the asset URL prefix from the last loaded URL gives the asset path, so the test
		// reads the same file the screen loaded. Try-with-resources closes the stream.
		try (java.io.InputStream page = shown.getAssets().open(shadowOf(web).getLastLoadedUrl().replace("file:///android_asset/", ""))) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Jede richtige Antwort fügt dem Lösungswort einen Teil hinzu."));
		}
	}

	/**
	 * Once the alert over the current station is bound (the station loads in the background): a GPS
	 * fix there, 10 m accurate, a second after the previous one; then the page is shown again.
	 */
	private static void at(ShadowLocationManager gps, ActivityController<GeoGameWebActivity> page, double latitude, double longitude) throws InterruptedException {
		// Polls for up to 5 s, idling the main looper, until a ProximityServiceConnection is
		// bound. Without that binding the location would not be checked against the station.
		for (int i = 0; i < 500 && !watching(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(watching());
		// Advances the looper clock by a second before the clocks are read, so this location is
		// timed a second after the previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		// Both timestamps come from the clocks that were just advanced, so they agree with the
		// shadowed time.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming the activity makes it render the page again, so html() sees the
		// state after this location.
		page.pause().resume();
	}

	private static boolean watching() {
		// Returns true as soon as any bound connection is a ProximityServiceConnection that
		// reports itself bound. An empty list gives false.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			if (connection instanceof ProximityServiceConnection && ((ProximityServiceConnection) connection).isBound()) {
				return true;
			}
		}
		return false;
	}

	private static String html(ActivityController<GeoGameWebActivity> page) {
		WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
		// The page is loaded as data with a base URL, so the last such load holds the current
		// HTML.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The address of the page's link with that text. */
	private static String link(ActivityController<GeoGameWebActivity> page, String text) {
		// The text is put into the pattern unescaped and must be followed directly by '<', so the
		// whole link text has to match exactly.
		Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html(page));
		assertTrue(text, link.find());
		// Html.fromHtml decodes HTML entities in the address, for example &amp; back to &.
		return Html.fromHtml(link.group(1)).toString();
	}
}
