package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.adapters.RegionAdapter;
import de.mirorix.api.ApiClient;
import de.mirorix.api.RegionTreeLoader;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose the region for a chosen category and opens the category's list in that
 * region (rows by RegionAdapter); the first entry, a header ("all regions"), opens it without a
 * region. Extras: "treeType", "categoryName", "categoryIds", the header ("headerTextResId").
 */
public class RegionChooserActivity extends BaseActivity {

	private final List<Region> regions = new ArrayList<Region>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Region_waehlen));

		RegionTreeLoader loader = ApiClient.getInstance(this).getRegionTreeLoader();
		loader.collectRegions(loader.getRegions(), regions);

		ListView listView = new ListView(this);
		TextView all = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, listView, false);
		all.setText(R.string.Alle_Regionen);
		listView.addHeaderView(all);
		listView.setAdapter(new RegionAdapter(this, android.R.layout.simple_list_item_1, regions));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openList(position == 0 ? null : regions.get(position - 1));
			}
		});
		setContentView(listView);
	}

	private void openList(Region region) {
		String categoryName = getIntent().getStringExtra("categoryName");
		Intent intent = new Intent(this, DetailListTabActivity.class);
		intent.putExtra("categoryIds", getIntent().getStringExtra("categoryIds"));
		intent.putExtra("categoryName", categoryName);
		intent.putExtra("treeType", getIntent().getStringExtra("treeType"));
		intent.putExtra("ACTIVITY_MODE", 10);
		IntentHeaderHelper.putHeaderText(intent, categoryName);
		if (region != null) {
			intent.putExtra("regions", new String[]{region.getId()});
		}
		startActivity(intent);
	}
}
