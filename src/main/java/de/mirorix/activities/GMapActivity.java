package de.mirorix.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zendelix.eggental.R;

import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MapListenerHost;
import de.mirorix.navigation2.FragmentContainerActivity;

/**
 * The map screen. Extras: "map_layer_names" (MapLayer names, the group first) and
 * "map_camera_position" (CameraPosition) are handed to the map; "orientation_portrait" keeps the
 * screen upright.
 */
public class GMapActivity extends FragmentContainerActivity implements MapListenerHost.MapListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("orientation_portrait", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setToolbarTitleRes(R.string.Karte);

		// After recreation the fragment manager restores the map.
		if (savedInstanceState == null) {
			Bundle mapArgs = new Bundle();
			mapArgs.putStringArray("map_layer_names", getIntent().getStringArrayExtra("map_layer_names"));
			mapArgs.putParcelable("map_camera_position", getIntent().getParcelableExtra("map_camera_position"));

			MapFragment mapFragment = new MapFragment();
			mapFragment.setArguments(mapArgs);
			showFragment(mapFragment);
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			hideActionBar();
		} else {
			showActionBar();
		}
	}

	@Override
	public void setSearching(boolean isSearching) {
	}

	@Override
	public void onDetailsClosed() {
	}
}
