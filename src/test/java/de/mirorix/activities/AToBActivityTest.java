/*
 * Checks that a waypoint set as the start "A" writes the point's name into the start field and
 * puts one marker on the map, and that clearing "A" empties the field and removes the marker. The
 * activity is built with a hiking Activity2 in the "activity_data" extra. The main looper is then
 * idled so that work posted during setup has run, and mapOf fetches the GoogleMap from the
 * SupportMapFragment nested inside the fragment tagged "atobmap".
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.zendelix.eggental.R;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.location.Waypoint;

import de.mirorix.activity.Activity2;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.views.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AToBActivityTest {

	@Test
	public void startChosenOnTheMapFillsFieldAUntilItIsCleared() {
		Activity2 hiking = new Activity2("5143", R.string.Wandern, "hiking", new SpeedDefinition(1.0f, 10.0f, 4.0f));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AToBActivity.class);
		// The screen reads its selection from "activity_data"; the first ActivitySelection
		// argument is left null.
		intent.putExtra("activity_data", new ActivitySelection(null, hiking));
		AToBActivity activity = Robolectric.buildActivity(AToBActivity.class, intent).setup().get();
		// Runs the work posted during setup before the map fragment is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = mapOf(activity.getSupportFragmentManager().findFragmentByTag("atobmap"));

		// A point made from latitude and longitude alone. The name set next is the text the start
		// field must show.
		GeocodedPoint start = GeocodedPoint.createManual(46.41, 11.58);
		start.setName("Start");
		// the MarkerMapListener call: the point picked becomes the start "A"
		activity.setWaypoint(new Waypoint(start), "A");

		ClearableEditText startInput = activity.findViewById(R.id.atob_start_input);
		assertEquals("Start", startInput.getText());
		assertEquals(1, map.getMarkers().size());

		// Clearing by the same key "A" must undo both effects: the field text and the marker.
		activity.clearWaypoint("A");

		assertEquals("", startInput.getText());
		assertTrue(map.getMarkers().isEmpty());
	}

	/**
	 * getMapAsync hands the map to a callback. The one-element array lets the anonymous callback
	 * store it, and idling the main looper delivers the callback before the array is read. If the
	 * callback has not run by then, null is returned and the marker assertions throw
	 * NullPointerException.
	 */
	private static GoogleMap mapOf(Fragment mapFragment) {
		SupportMapFragment surface = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		final GoogleMap[] ready = new GoogleMap[1];
		surface.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}
}
