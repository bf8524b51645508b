/*
 * Opens the map screen, turns on the area-saving overlay through the options menu and checks the
 * intent that the action mode's save item starts. That intent must target SaveOfflineActivity with
 * DOWNLOAD_MAP mode, the camera position and four bound extras: north, west, east and south.
 * Without a selection the bounds are the visible region. After a drag they are the drag's corners
 * converted by the map's projection and ordered by value. confirm idles the looper around the tap
 * so the action mode exists before its item is looked up, and its outcome is read afterwards.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zendelix.eggental.R;

import de.mirorix.activities.GMapActivity;
import de.mirorix.saveoffline.SaveOfflineActivity;
import de.mirorix.saveoffline.SaveOfflineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving a map area from the map screen: its menu's "Kartenbereich speichern" shows the
 * MapSavingView over the map, the action mode's save item sends the area to the progress screen
 * as SaveOfflineService reads a map request.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSavingTest {

	@Test
	public void savingWithoutASelectionSendsTheVisibleMap() {
		GMapActivity activity = openMap();
		GoogleMap map = mapOf(activity);

		shadowOf(activity).clickMenuItem(R.id.map_saving_view);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.map_saving_view));
		// what the map shows under the action mode's bar
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		Intent save = confirm(activity);

		assertEquals(SaveOfflineActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(SaveOfflineService.DownloadMode.DOWNLOAD_MAP, save.getSerializableExtra("download_mode"));
		assertEquals(map.getCameraPosition(), save.getParcelableExtra("map_camera_position"));
		// getDoubleExtra defaults to 0, so a missing extra fails here unless the expected
		// coordinate is itself near 0; north and south come from the northeast and southwest
		// latitudes, east and west from their longitudes.
		assertEquals(visible.northeast.latitude, save.getDoubleExtra("north", 0), 1e-6);
		assertEquals(visible.southwest.longitude, save.getDoubleExtra("west", 0), 1e-6);
		assertEquals(visible.northeast.longitude, save.getDoubleExtra("east", 0), 1e-6);
		assertEquals(visible.southwest.latitude, save.getDoubleExtra("south", 0), 1e-6);
		// the overlay leaves with the action mode
		assertNull(activity.findViewById(R.id.map_saving_view));
	}

	@Test
	public void anAreaDraggedUpAndLeftIsSentNorthWestToSouthEast() {
		GMapActivity activity = openMap();
		GoogleMap map = mapOf(activity);

		shadowOf(activity).clickMenuItem(R.id.map_saving_view);
		shadowOf(Looper.getMainLooper()).idle();
		View savingView = activity.findViewById(R.id.map_saving_view);
		long now = SystemClock.uptimeMillis();
		// Down at (300,300), then move to (100,200): the drag runs 200 px left and 100 px up, so
		// it ends at the upper-left corner.
		savingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
		savingView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		// the drag's frame, which the view's invalidate asks for
		savingView.draw(new Canvas(Bitmap.createBitmap(savingView.getWidth(), savingView.getHeight(), Bitmap.Config.ARGB_8888)));
		savingView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		// Screen y grows downward, so with the camera unrotated the end point (100,200) is the
		// north-west corner and the start point (300,300) the south-east one; the asserts expect
		// the bounds in that order whatever the drag direction.
		LatLng northWest = map.getProjection().fromScreenLocation(new Point(100, 200));
		LatLng southEast = map.getProjection().fromScreenLocation(new Point(300, 300));
		Intent save = confirm(activity);

		assertEquals(northWest.latitude, save.getDoubleExtra("north", 0), 1e-6);
		assertEquals(northWest.longitude, save.getDoubleExtra("west", 0), 1e-6);
		assertEquals(southEast.longitude, save.getDoubleExtra("east", 0), 1e-6);
		assertEquals(southEast.latitude, save.getDoubleExtra("south", 0), 1e-6);
	}

	/**
	 * Builds GMapActivity with no intent extras, directly rather than through the home menu.
	 */
	private static GMapActivity openMap() {
		GMapActivity activity = Robolectric.buildActivity(GMapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the action mode's save item; returns the activity it started. */
	private static Intent confirm(GMapActivity activity) {
		// Idling first lets the action mode started by the menu click inflate its bar, whose save
		// item lives in the window's decor view and not in the activity's content.
		shadowOf(Looper.getMainLooper()).idle();
		activity.getWindow().getDecorView().findViewById(R.id.save_menu_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns and gives null when nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static GoogleMap mapOf(GMapActivity activity) {
		// Same lookup as the map-location test: the SupportMapFragment is a child of the fragment
		// tagged "map".
		Fragment fragment = activity.findFragment("map");
		final GoogleMap[] ready = new GoogleMap[1];
		((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_fragment_container)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		// Runs the getMapAsync callback so ready[0] is filled before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}
}
