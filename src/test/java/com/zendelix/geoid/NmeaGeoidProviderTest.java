/*
 * Runs the app's TrackRecorder and location stack against Robolectric's shadow location manager.
 * Setup grants location permissions, enables the GPS provider, clears the LocationTracker
 * singleton and sends AsyncTask work to one background thread. Each test then starts recording,
 * feeds an NMEA sentence and a position, and checks the altitude the recorder reports. Teardown
 * stops the recorder and resets the static fields, so no test sees another's state.
 */
package com.zendelix.geoid;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.mirorix.application.AppSettings;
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

	/**
	 * A fixed clock value for sentences and positions; the position is stamped one second later so
	 * that it follows the sentence.
	 */
	private static final long NOW = 1_700_000_000_000L;

	/**
	 * A single thread runs the app's background tasks in submission order, which lets settle wait
	 * for all of them by queueing an empty task behind them.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	private ShadowLocationManager gps;
	private TrackRecorder recorder;

	@Before
	public void startRecording() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The tracker is a static singleton; clearing it makes each test build a fresh one against
		// this test's shadow services.
		setStatic(LocationTracker.class, "instance", null);
		// Robolectric's paused AsyncTasks then run on this executor instead of staying queued.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void restore() throws Exception {
		// Stopped and settled before the statics are reset, so work queued by the stop finishes
		// while the tracker and settings are still in place.
		recorder.stopRecording();
		settle();
		setStatic(AppSettings.class, "wearableAndroid", null);
		setStatic(LocationTracker.class, "instance", null);
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.shutdown();
	}

	/**
	 * Writes a private static field by reflection; a renamed field fails with
	 * NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Lets the app's background tasks finish and their answers reach the main thread. */
	private void settle() throws Exception {
		// Each round waits for everything already queued on the executor and then runs the main
		// looper; repeating covers background work queued by main-thread callbacks and the
		// reverse, up to three hops.
		for (int i = 0; i < 3; i++) {
			background.submit(() -> { }).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void record() throws Exception {
		recorder = new TrackRecorder();
		recorder.startRecording();
		settle();
	}

	private void gga(String separation) throws Exception {
		// The separation fills the field after the antenna altitude and its unit; an empty string
		// leaves that field empty.
		gps.simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M," + separation + ",M,,*47", NOW);
		settle();
	}

	private Location position(double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.1173);
		location.setLongitude(11.5167);
		location.setAltitude(altitude);
		location.setTime(NOW + 1000);
		gps.simulateLocation(location);
		// Runs the delivered location callbacks before the recorder is asked for its current
		// location.
		shadowOf(Looper.getMainLooper()).idle();
		return recorder.getCurrentLocation();
	}

	@Test
	public void ggaSentenceCorrectsTheNextAltitude() throws Exception {
		record();
		gga("46.9");

		// 500 m from the GPS minus the 46.9 m separation gives 453.1 m.
		assertEquals(453.1, position(500).getAltitude(), 1e-6);
	}

	/** Receivers that track several satellite systems send the sentence as $GNGGA. */
	@Test
	public void combinedSatelliteSystemsSentenceCorrectsTheNextAltitude() throws Exception {
		record();
		gps.simulateNmeaMessage("$GNGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*59", NOW);
		settle();

		assertEquals(453.1, position(500).getAltitude(), 1e-6);
	}

	@Test
	public void sentenceWithoutSeparationLeavesTheAltitude() throws Exception {
		record();
		gga("");

		// An empty separation field yields no correction, so the 500 m comes through unchanged.
		assertEquals(500, position(500).getAltitude(), 1e-6);
	}

	/** With Android Wear in the flavour the watch gets the fix too, to correct its own altitudes. */
	@Test
	public void fixIsPublishedToTheWatch() throws Exception {
		// Turns the Android Wear setting on through its static field; restore sets it back to
		// null.
		setStatic(AppSettings.class, "wearableAndroid", true);
		record();
		gga("46.9");

		// Reads back through the Wearable Data API what the app published; settle lets the
		// connection and any queued publishing finish first.
		GoogleApiClient watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
		watch.connect();
		settle();
		DataItem item = Wearable.DataApi.getDataItem(watch, Uri.parse("wear:/geoid_correction")).await().getDataItem();
		// The separation is stored under the key altitude in the data item's map and must read
		// back as 46.9.
		assertEquals(46.9, DataMap.fromByteArray(item.getData()).getDouble("altitude"), 1e-9);
	}
}
