package com.zendelix.geoid;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

import de.mirorix.location.LocationTracker;
import de.mirorix.tracking.TrackRecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * While a track is recorded, the GPS's $GPGGA sentences give the geoidal separation, which is
 * taken off the altitude of the positions that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaGeoidProviderTest {

	private static final long NOW = 1_700_000_000_000L;

	private ShadowLocationManager gps;
	private TrackRecorder recorder;

	@Before
	public void startRecording() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Field instance = LocationTracker.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		recorder = new TrackRecorder();
		recorder.startRecording();
	}

	private Location position(double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.1173);
		location.setLongitude(11.5167);
		location.setAltitude(altitude);
		location.setTime(NOW + 1000);
		gps.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return recorder.getCurrentLocation();
	}

	@Test
	public void ggaSentenceCorrectsTheNextAltitude() {
		gps.simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47", NOW);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(453.1, position(500).getAltitude(), 1e-6);
		recorder.stopRecording();
	}

	@Test
	public void sentenceWithoutSeparationLeavesTheAltitude() {
		gps.simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,,M,,*47", NOW);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(500, position(500).getAltitude(), 1e-6);
		recorder.stopRecording();
	}
}
