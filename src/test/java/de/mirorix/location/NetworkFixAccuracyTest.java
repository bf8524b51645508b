/*
 * Turns GPS off and the network provider on, registers a coarse observer on the LocationTracker
 * singleton and simulates three network fixes. They come 0, 5 and 10 minutes apart with accuracies
 * of 40, 900 and 20 m. Only two reach the observer, and the position held ends at 46.44. The 900 m
 * fix at minute 5 does not replace the 40 m one, while the later 20 m fix does.
 */
package de.mirorix.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The LocationTracker's coarse (network) updates; the tracker is one per process, so a class of its own. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFixAccuracyTest {

	@Test
	public void aLessAccurateNetworkFixDoesNotReplaceThePositionHeld() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager network = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		network.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		network.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Final so the anonymous observer can add to it.
		final List<Location> delivered = new ArrayList<>();
		LocationTracker.getInstance().addCoarseObserver(new LocationTracker.LocationObserver() {
			@Override
			public void onLocation(Location l) {
				delivered.add(l);
			}

			@Override
			public void onFineLocation(Location l) {
			}
		});

		// the network is asked every five minutes
		network.simulateLocation(fix(46.43, 40, 0));
		network.simulateLocation(fix(46.50, 900, 5));
		network.simulateLocation(fix(46.44, 20, 10));
		// Idling delivers the callbacks the tracker posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, delivered.size());
		assertEquals(46.44, LocationTracker.getInstance().getLocation().getLatitude(), 1e-6);
	}

	private static Location fix(double latitude, float accuracy, int minutes) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(11.55);
		location.setAccuracy(accuracy);
		// Wall-clock time and elapsed-realtime both advance by the given minutes, so the fixes
		// look 5 minutes apart whichever clock is compared; elapsed time starts at 0 for the
		// first.
		location.setTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes));
		location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(minutes));
		return location;
	}
}
