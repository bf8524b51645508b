package de.mirorix.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.zendelix.eggental.R;

import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map's "my location" from the LocationTracker (one per process, so a class of its own). */
@RunWith(RobolectricTestRunner.class)
public class MapMyLocationTest {

	@Test
	public void theMenusMapShowsTheGpsPositionWhileOpen() {
		// Permission and the enabled GPS provider are set before any activity is built, so both
		// are in place when the screens start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(locationManager);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen starts the map screen through an intent rather than showing it itself,
		// so the test takes that intent (next lines) and builds GMapActivity from it with its
		// extras intact.
		home.visit(AppSettings.getNavigationItems().findChildByUri("menu://map"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(home).getNextStartedActivity();
		ActivityController<GMapActivity> screen = Robolectric.buildActivity(GMapActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = mapOf(screen.get());
		assertTrue(map.isMyLocationEnabled());

		// simulateLocation hands the fix to the listeners registered for the GPS provider; idling
		// then runs whatever they post, and the 1e-6 tolerance allows for double rounding only.
		gps.simulateLocation(fix(46.43, 11.55));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(46.43, map.getMyLocation().getLatitude(), 1e-6);
		assertEquals(11.55, map.getMyLocation().getLongitude(), 1e-6);

		// the map closed, nobody else observes: the GPS requests end
		screen.pause().stop().destroy();
		// An empty listener list after destroy shows that the location request was removed once
		// the map stopped observing.
		assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/**
	 * Builds a GPS-provider fix of 8 m accuracy stamped with the current wall-clock time, so its
	 * time is not older than the test run.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static GoogleMap mapOf(GMapActivity activity) {
		// A one-element array lets the anonymous callback hand the map out, since captured locals
		// must be effectively final.
		final GoogleMap[] ready = new GoogleMap[1];
		// The SupportMapFragment sits in the child fragment manager of the fragment tagged "map",
		// under map_fragment_container, not in the activity's own fragment manager.
		SupportMapFragment surface = (SupportMapFragment) activity.findFragment("map").getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		surface.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		// getMapAsync answers through the main looper, so idling runs the callback before
		// returning; if the map never becomes ready the result is null.
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}
}
