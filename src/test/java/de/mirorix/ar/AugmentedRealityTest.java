/*
 * Opens the peak finder through ToolsMenu with camera permission granted, against
 * ContentStubServer started once for the class. The first test feeds a GPS fix with altitude and
 * polls ArState for the loaded points, expecting two titles in order of distance. The second test
 * builds two finder activities from the same intent, stops both, and checks that the second no
 * longer listens on the sensor manager.
 */
package de.mirorix.ar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;

import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.ToolsMenu;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The peak finder from the Tools menu: once the GPS gives a position with altitude, the summits in
 * range come from the content server's stand-in (its category tagged "peak"), nearest first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AugmentedRealityTest {

	/**
	 * Static because the class-level setup and teardown methods are static.
	 */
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
	public void thePeakFinderShowsTheSummitsInRangeNearestFirst() throws Exception {
		// The location shadow returned here is the one the later fix is reported through.
		ShadowLocationManager gps = ToolsMenu.gps();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = ToolsMenu.open("menu://peakFinder");
		// The menu link must resolve to the AugmentedReality activity itself.
		assertEquals(AugmentedReality.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(AugmentedReality.class, intent).setup();

		// at the Latschenkopfhütte; the third summit lies 24 km to the north, out of range
		ToolsMenu.fix(gps, 46.4160, 11.5689, 2280.0);

		// The order of the list matters: the nearer summit comes first.
		assertEquals(Arrays.asList("Latschenkopf", "Weißer Zahn"), awaitPeaks());
	}

	@Test
	public void aPeakFinderOpenedOverAnotherStopsItsOwnSensorsWhenStopped() throws Exception {
		ToolsMenu.gps();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = ToolsMenu.open("menu://peakFinder");
		ActivityController<AugmentedReality> first = Robolectric.buildActivity(AugmentedReality.class, intent).setup();
		ActivityController<AugmentedReality> second = Robolectric.buildActivity(AugmentedReality.class, intent).setup();

		// Both activities are stopped in the order they were started. Only the second activity's
		// own listener registration is checked afterwards.
		first.pause().stop();
		second.pause().stop();

		SensorManager sensors = (SensorManager) second.get().getSystemService(Context.SENSOR_SERVICE);
		assertFalse(shadowOf(sensors).hasListener(second.get()));
	}

	/** The peaks load in the background: up to five seconds. */
	private static List<String> awaitPeaks() throws InterruptedException {
		List<String> titles = new ArrayList<>();
		// 250 rounds with a 20 ms sleep give the five seconds. The loop ends early as soon as any
		// title has been collected.
		for (int i = 0; i < 250 && titles.isEmpty(); i++) {
			Thread.sleep(20);
			// Running pending main-looper tasks lets results posted from the background load reach
			// ArState.
			shadowOf(Looper.getMainLooper()).idle();
			// Titles are collected in ArState's order, which the caller's assertion checks.
			for (ArPoi poi : ArState.getPois()) {
				titles.add(poi.getTitle());
			}
		}
		return titles;
	}
}
