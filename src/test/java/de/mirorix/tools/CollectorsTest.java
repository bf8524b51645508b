package de.mirorix.tools;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.activities.AssetViewActivity;
import de.mirorix.location.LocationTracker;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collectors count what the GPS shows the user has done: the content collector the objects of
 * its set visited (the set from the content server's stand-in), the altitude collector the metres
 * climbed; each offers to send its result once a goal is reached. The location package runs on
 * Robolectric's clock, so that the tracker takes fixes a (simulated) second apart.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "de.mirorix.location")
public class CollectorsTest {

	private static ContentStubServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	@Test
	public void visitedSightsCountTowardTheCollectorsGoals() throws Exception {
		ShadowLocationManager gps = ToolsMenu.gps();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// the sights (category 200): the lake 2001 and the viewpoint 2002; goals 1 and 2
		Intent intent = ToolsMenu.open("menu://collector/200/1,2?autostart=true");
		ContentCollectorActivity collector = openAllowed(intent).get();
		// it opens with its intro, as the altitude collector does
		assertEquals("collector_intro.html", shadowOf(collector).getNextStartedActivity().getStringExtra("assetPath"));
		LinearLayout screen = screen(collector);

		visit(gps, screen, 46.4099, 11.5761, "Bisher gesammelt: 1 / 2");
		assertEquals(View.VISIBLE, screen.getChildAt(1).getVisibility());
		// 300 m short of the viewpoint: not there yet
		ToolsMenu.fix(gps, 46.4224, 11.5602, 1700.0);
		assertEquals("Bisher gesammelt: 1 / 2", ((TextView) screen.getChildAt(0)).getText().toString());

		visit(gps, screen, 46.4251, 11.5602, "Bisher gesammelt: 2");
		assertMail(collector, screen, "Sehenswürdigkeiten sammeln", "Bisher gesammelt: 2");
	}

	@Test
	public void aCollectorReopenedAfterARefusalCountsOnItsScreen() throws Exception {
		ShadowLocationManager gps = ToolsMenu.gps();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = ToolsMenu.open("menu://collector/200/1,2?autostart=true");
		// the user refuses the location and leaves, to allow it on reopening
		ActivityController<ContentCollectorActivity> refused = Robolectric.buildActivity(ContentCollectorActivity.class, intent).setup();
		ShadowActivity.PermissionsRequest request = shadowOf(refused.get()).getLastRequestedPermission();
		refused.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		refused.pause().resume().pause().stop().destroy();

		ActivityController<ContentCollectorActivity> controller = openAllowed(intent);
		visit(gps, screen(controller.get()), 46.4099, 11.5761, "Bisher gesammelt: 1 / 2");

		controller.pause().stop().destroy();
		Field observers = LocationTracker.class.getDeclaredField("coarseObservers");
		observers.setAccessible(true);
		assertEquals(0, ((List<?>) observers.get(LocationTracker.getInstance())).size());
	}

	@Test
	public void climbedMetresCountTowardTheAltitudeGoal() throws Exception {
		ShadowLocationManager gps = ToolsMenu.gps();
		// the menu entry opens the intro page, its link the collector
		Intent introIntent = ToolsMenu.open("menu://altitudeCollector/400");
		assertEquals("altitude_collector_intro.html", introIntent.getStringExtra("assetPath"));
		AssetViewActivity intro = Robolectric.buildActivity(AssetViewActivity.class, introIntent).setup().get();
		intro.onTitleChanged("continue://collector");
		Intent intent = ToolsMenu.awaitStartedActivity(intro);
		AltitudeCollectorActivity collector = Robolectric.buildActivity(AltitudeCollectorActivity.class, intent).setup().get();
		LinearLayout screen = screen(collector);

		ToolsMenu.fix(gps, 46.4321, 11.5448, 1180.0);
		ToolsMenu.fix(gps, 46.4270, 11.5560, 1380.0);
		assertEquals(View.GONE, screen.getChildAt(1).getVisibility());
		// down does not count
		ToolsMenu.fix(gps, 46.4189, 11.5652, 1330.0);
		ToolsMenu.fix(gps, 46.4152, 11.5701, 1580.0);

		assertEquals("Bisher gesammelt: 450 / 400 m", ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, screen.getChildAt(1).getVisibility());
		assertMail(collector, screen, "Höhenmeter sammeln", "Bisher gesammelt: 450 / 400 m");
	}

	/** Opens the collector; it asks for the location, the user allows it and the dialog's pause ends. */
	private static ActivityController<ContentCollectorActivity> openAllowed(Intent intent) throws InterruptedException {
		ActivityController<ContentCollectorActivity> controller = Robolectric.buildActivity(ContentCollectorActivity.class, intent).setup();
		ToolsMenu.allowLocation(controller.get());
		return controller.pause().resume();
	}

	/** "Senden" writes the result mail. */
	private static void assertMail(android.app.Activity collector, LinearLayout screen, String subject, String text) {
		screen.getChildAt(1).performClick();
		Intent mail = shadowOf(collector).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * GPS fixes at the place until the count shows the text: the set loads from the server in the
	 * background, up to fifteen seconds.
	 */
	private static void visit(ShadowLocationManager gps, LinearLayout screen, double latitude, double longitude, String expected) throws InterruptedException {
		TextView count = (TextView) screen.getChildAt(0);
		for (int i = 0; i < 750 && !expected.equals(count.getText().toString()); i++) {
			Thread.sleep(20);
			ToolsMenu.fix(gps, latitude, longitude, 1520.0);
		}
		assertEquals(expected, count.getText().toString());
	}

	private static LinearLayout screen(android.app.Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
