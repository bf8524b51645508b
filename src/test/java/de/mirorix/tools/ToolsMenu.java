/*
 * Test helpers shared by the tool and tracking tests. open() walks the real navigation: it builds
 * MainActivity, taps the "Tools" cell, builds the submenu from the intent that tap started, taps
 * the entry and returns the next started intent. awaitStartedActivity and allowLocation poll the
 * main looper, because routing and permission requests happen after background work. gps() and
 * freshApiClient() clear static singletons by reflection, so each test's shadowed services are
 * used. gps() must be called before a screen that creates LocationTracker. fix() and callers that
 * take its returned shadow rely on it.
 */
package de.mirorix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridLayout;

import com.zendelix.eggental.R;

import de.mirorix.activities.MainActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.links.NavMenuItem;
import de.mirorix.location.LocationTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user reaches a tool: the home grid's "Tools" entry opens its submenu, a tap there
 * routes the entry's URI to the tool's screen. Also the GPS the screens read.
 */
public final class ToolsMenu {

	/**
	 * Only static helpers; no instances.
	 */
	private ToolsMenu() {
	}

	/** Taps "Tools" on the home grid, then the entry with that URI; the intent the router started. */
	public static Intent open(String uri) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavMenuItem menu = AppSettings.getNavigationItems();
		NavMenuItem tools = null;
		// The last child titled "Tools" is taken; the grid cells are expected to follow the order
		// of the menu's children.
		for (NavMenuItem item : menu.getChildren()) {
			if ("Tools".equals(item.getTitle())) {
				tools = item;
			}
		}
		GridLayout grid = main.findViewById(R.id.navigation_vertical_grid);
		// The cell's index in the grid is the entry's index among the menu's children.
		grid.getChildAt(menu.getChildren().indexOf(tools)).performClick();
		Intent submenu = awaitStartedActivity(main);

		SubmenuNavigationActivity toolsScreen = Robolectric.buildActivity(SubmenuNavigationActivity.class, submenu).setup().get();
		GridLayout toolsGrid = toolsScreen.findViewById(R.id.navigation_vertical_grid);
		// The same order is assumed for the submenu: the cell index equals the child's index in
		// the "Tools" item.
		int index = tools.getChildren().indexOf(tools.findChildByUri(uri));
		toolsGrid.getChildAt(index).performClick();
		return awaitStartedActivity(toolsScreen);
	}

	/** Routes and loads run in the background; waits up to five seconds for the started activity. */
	public static Intent awaitStartedActivity(Activity activity) {
		// 500 rounds of about 10 ms give the five seconds. The method returns null when time runs
		// out or the thread is interrupted, so a caller that builds an activity from the result
		// gets no intent.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// handed out once.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Grants the location permission and switches GPS on; the app-wide LocationTracker is made anew
	 * so that it listens to this test's location manager.
	 */
	public static ShadowLocationManager gps() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Field instance = LocationTracker.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next use of LocationTracker create a new instance.
		instance.set(null, null);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		// GPS is switched on here, and tests that need it off disable it again afterwards.
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return shadow;
	}

	/** Once the activity asked for the location (up to five seconds), the user allows it in the dialog. */
	public static void allowLocation(Activity activity) throws InterruptedException {
		// Polls for up to five seconds, idling the main looper, until the activity has asked for a
		// permission.
		for (int i = 0; i < 500 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
		// The permission request is also recorded as a started activity. Taking it off here keeps
		// a later getNextStartedActivity, such as the one in awaitStartedActivity, from returning
		// it.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		// The permission is granted before the callback is delivered, so permission checks made in
		// the callback see it granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
	}

	/**
	 * The app-wide ApiClient is made anew, so that it stores into this test's files (it keeps the
	 * context of the test that made it first).
	 */
	public static void freshApiClient() throws Exception {
		Field instance = ApiClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next use of ApiClient create a new instance with the
		// current context.
		instance.set(null, null);
	}

	/**
	 * A GPS fix a second after the previous one (the location manager keeps to the tracker's
	 * interval of a second; the tracker drops fixes closer than half a second).
	 */
	public static void fix(ShadowLocationManager gps, double latitude, double longitude, Double altitude) {
		// Advancing the looper clock also runs tasks that were due in that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A null altitude leaves the location without one; the tool tests pass a value wherever a
		// screen shows height.
		if (altitude != null) {
			location.setAltitude(altitude);
		}
		location.setTime(System.currentTimeMillis());
		// Both timestamps are read after the clock has moved, so they agree with the shadowed
		// time.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
