/*
 * Shows a map with the objects of the configured categories in a single tab. onCreate configures a
 * category search, adds the map tab on first start, shows cached objects and then starts
 * updateCategories. That method sorts the category ids by the tree that holds them and runs one
 * UpdateTask per tree. Each finished update refreshes the screen through onUpdateFinished. As a
 * map listener the activity hides the action bar while the map reports loading.
 */
package de.mirorix.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.api.UpdateTask;
import de.mirorix.application.AppSettings;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MapListenerHost;
import de.mirorix.model.SearchOptions;
import de.mirorix.navigation2.FragmentTab;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map screen: the objects of the map's content categories (AppSettings.getCategoryIds, the
 * winter ones while a winter map is chosen) on the map of its one tab. Extras: "map_layer_names"
 * (MapLayer names, the group first) and "map_camera_position" (CameraPosition) are handed to the
 * map; "orientation_portrait" keeps the screen upright.
 */
public class GMapActivity extends DetailListActivity implements MapListenerHost.MapListener, ApiClient.FavoriteListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("orientation_portrait", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setToolbarTitleRes(R.string.Karte);

		// A null id list becomes an empty array, so the search always gets an array of categories.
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
		updateCategories(getDataSource().getCategories());
	}

	/**
	 * The cached objects show first; the categories are then brought up to date from the API
	 * (CategoryUpdateService) as the lists do, each with the tree that holds it (the trees are
	 * looked up in the background), and the map is filled again once an update has finished.
	 */
	private void updateCategories(final String[] categoryIds) {
		new ParallelTask<Void, Void, Map<TreeType, String[]>>() {
			@Override
			protected Map<TreeType, String[]> doInBackground(Void... params) {
				Map<TreeType, String[]> result = new EnumMap<TreeType, String[]>(TreeType.class);
				for (TreeType treeType : TreeType.values()) {
					CategoryItem tree = ContentManager.getInstance(GMapActivity.this).getCategoryItem(treeType);
					List<String> ids = new ArrayList<String>();
					// An id can land in several trees, and trees holding none of the ids are left
					// out; ids a and b, with tree X holding a and tree Y holding a and b, give X:
					// [a] and Y: [a, b].
					for (String id : categoryIds) {
						if (tree != null && tree.findById(id) != null) {
							ids.add(id);
						}
					}
					if (!ids.isEmpty()) {
						result.put(treeType, ids.toArray(new String[ids.size()]));
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<TreeType, String[]> trees) {
				for (Map.Entry<TreeType, String[]> tree : trees.entrySet()) {
					SearchOptions options = new SearchOptions().setMode(SearchOptions.SearchMode.CATEGORY).setTreeType(tree.getKey()).setCategories(tree.getValue());
					// Each tree gets its own update with this activity as listener, so
					// onUpdateFinished and its refresh can run once per tree.
					new UpdateTask(GMapActivity.this, null, getObjectContainer(), options).updateCategories(true, new ApiClient.FavoriteListener[]{GMapActivity.this});
				}
			}
		}.executeOnPool();
	}

	@Override
	public void onUpdateFinished(String[] ids) {
		refresh();
	}

	@Override
	public void onUpdateStarted(String[] ids) {
	}

	@Override
	public void onCategoryUpdated(String id, Set<TourOrPoi> details) {
	}

	@Override
	public void onCategoryUnchanged(String id) {
	}

	@Override
	public void onCategoryFailed(String id) {
	}

	@Override
	public void setLoading(boolean isLoading) {
		// The action bar is hidden while the map loads and shown again afterwards.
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
