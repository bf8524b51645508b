package de.mirorix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.filter.WwFilterPreferences;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.List;

/**
 * What/where filter: picks a category below "categoryRootId" (what) and a region, the recent
 * searches first (where), then lists the matching objects. The choices are kept per tree type in
 * WwFilterPreferences.
 */
public class WWFilterActivity extends BaseActivity {

	private TreeType treeType;
	private WwFilterPreferences preferences;
	private CategoryItem rootItem;
	private List<Region> allRegions;

	private Button whatButton;
	private Button whereButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		treeType = getIntent().hasExtra("treeType") ? TreeType.valueOf(getIntent().getStringExtra("treeType")) : TreeType.POI;
		preferences = new WwFilterPreferences(this, treeType);

		CategoryItem categoryItem = ContentManager.getInstance(this).getCategoryItem(treeType);
		rootItem = categoryItem != null ? categoryItem.findById(getIntent().getStringExtra("categoryRootId")) : null;
		if (rootItem == null) {
			rootItem = categoryItem;
		}

		allRegions = new ArrayList<Region>();
		ApiClient.getInstance(this).getRegionTreeLoader().collectRegions(ApiClient.getInstance(this).getRegionTreeLoader().getRegions(), allRegions);

		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Suche));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		whatButton = new Button(this);
		whereButton = new Button(this);
		Button searchButton = new Button(this);
		searchButton.setText(R.string.Suchen);
		layout.addView(whatButton);
		layout.addView(whereButton);
		layout.addView(searchButton);
		setContentView(layout);

		whatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCategory();
			}
		});
		whereButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseRegion();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		updateButtons();
	}

	private void updateButtons() {
		String category = preferences.getCategoryName();
		whatButton.setText(getString(R.string.Was_) + ": " + (category != null ? category : getString(R.string.Alle)));
		String region = preferences.getRegionName();
		whereButton.setText(getString(R.string.Wo_) + ": " + (region != null ? region : getString(R.string.Alle_Regionen)));
	}

	private void chooseCategory() {
		if (rootItem == null) {
			return;
		}
		final List<String> ids = rootItem.getChildrenIds(true);
		final List<String> names = rootItem.getChildrenNames(true, getString(R.string.Alle));
		// the root "0" brings no "all" entry of its own: the first entry clears the choice
		if (rootItem.getId().equals("0")) {
			ids.add(0, null);
			names.add(0, getString(R.string.Alle));
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.Was_)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.setCategory(ids.get(which), ids.get(which) != null ? names.get(which) : null);
						updateButtons();
					}
				})
				.show();
	}

	private void chooseRegion() {
		// the recent searches first, then every region; the first entry clears the region
		final List<Region> regions = new ArrayList<Region>(preferences.getRecentRegions(allRegions));
		for (Region region : allRegions) {
			if (!regions.contains(region)) {
				regions.add(region);
			}
		}
		String[] names = new String[regions.size() + 1];
		names[0] = getString(R.string.Alle_Regionen);
		for (int i = 0; i < regions.size(); i++) {
			names[i + 1] = regions.get(i).getName();
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.Wo_)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							preferences.setRegion(null, null);
						} else {
							Region region = regions.get(which - 1);
							preferences.setRegion(region.getId(), region.getName());
							preferences.addSearch(region.getId(), region.getName());
						}
						updateButtons();
					}
				})
				.show();
	}

	private void search() {
		String categoryIds = preferences.getCategoryIds();
		if (categoryIds == null && rootItem != null) {
			categoryIds = rootItem.getId();
		}

		Intent intent = new Intent(this, DetailListTabActivity.class);
		intent.putExtra("categoryIds", categoryIds);
		intent.putExtra("ACTIVITY_MODE", 10);
		intent.putExtra("treeType", treeType.name());
		IntentHeaderHelper.putHeaderText(intent, preferences.getCategoryName() != null ? preferences.getCategoryName() : IntentHeaderHelper.headerText(this));
		if (getIntent().hasExtra("source_ids")) {
			intent.putExtra("source_ids", getIntent().getStringArrayExtra("source_ids"));
		}
		if (getIntent().hasExtra("startTabKey")) {
			intent.putExtra("startTabKey", getIntent().getStringExtra("startTabKey"));
		}
		if (preferences.getRegionId() != null) {
			intent.putExtra("regions", new String[]{preferences.getRegionId()});
		} else if (getIntent().hasExtra("regions")) {
			intent.putExtra("regions", getIntent().getStringArrayExtra("regions"));
		}
		startActivity(intent);
	}
}
