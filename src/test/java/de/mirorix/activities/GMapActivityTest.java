package de.mirorix.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zendelix.eggental.R;

import de.mirorix.fragments.MapFragment;
import de.mirorix.maps.LayerGroup;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {

	@Test
	public void opensWithTheNamedLayersAtTheGivenCamera() {
		// the extras as MapMenuHandler ("WinterWithSkiresorts") and MapDownloadTask write them
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMapActivity.class);
		intent.putExtra("map_layer_names", new String[] {MapLayer.ZENDELIX_WINTER.name(), MapLayer.OA_SKIRESORTS_LAYER.name()});
		intent.putExtra("map_camera_position", CameraPosition.builder().target(new LatLng(46.41, 11.58)).zoom(12).build());

		MapManager.getInstance().findGroup(MapLayer.ZENDELIX_WINTER).findChild(MapLayer.OA_GRADIENT_DEGREES_LAYER).setSelected(true);

		GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		LayerGroup group = MapManager.getInstance().getLayerGroup();
		assertEquals(MapLayer.ZENDELIX_WINTER, group.getId());
		assertTrue(group.findChild(MapLayer.OA_SKIRESORTS_LAYER).isSelected());
		// a layer of the group selected before but not named is deselected
		assertFalse(group.findChild(MapLayer.OA_GRADIENT_DEGREES_LAYER).isSelected());

		Fragment map = activity.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
		SupportMapFragment surface = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		final GoogleMap[] ready = new GoogleMap[1];
		surface.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(46.41, ready[0].getCameraPosition().target.latitude, 1e-6);
		assertEquals(12f, ready[0].getCameraPosition().zoom, 1e-3);
	}
}
