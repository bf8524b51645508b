package de.mirorix.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MapListenerHost;
import de.mirorix.model.SearchOptions;
import de.mirorix.navigation2.FragmentTab;

/**
 * The map screen: the objects of the map's content categories (AppSettings.getCategoryIds, the
 * winter ones while a winter map is chosen) on the map of its one tab. Extras: "map_layer_names"
 * (MapLayer names, the group first) and "map_camera_position" (CameraPosition) are handed to the
 * map; "orientation_portrait" keeps the screen upright.
 */
public class GMapActivity extends DetailListActivity implements MapListenerHost.MapListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("orientation_portrait", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setToolbarTitleRes(R.string.Karte);

		String[] categoryIds = AppSettings.getCategoryIds(AppSettings.getSettings().isWinterContentSelected());
		configure(new SearchOptions().setMode(SearchOptions.SearchMode.CATEGORY).setCategories(categoryIds != null ? categoryIds : new String[0]), null);

		// After recreation the tabs are restored with the map.
		if (savedInstanceState == null) {
			Bundle mapArgs = new Bundle();
			mapArgs.putStringArray("map_layer_names", getIntent().getStringArrayExtra("map_layer_names"));
			mapArgs.putParcelable("map_camera_position", getIntent().getParcelableExtra("map_camera_position"));
			addTabs(new FragmentTab(getString(R.string.Karte), "map", MapFragment.class, mapArgs));
		}
		disableTabLayout();
		loadCached();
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
