package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.api.ApiClient;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the region of the "objectId" extra from the region tree: its name, category and number of
 * contents, and its sub-regions, each of which opens its own details.
 */
public class RegionDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Region region = ApiClient.getInstance(this).getRegionTreeLoader().findRegion(getIntent().getStringExtra("objectId"));

		String header = IntentHeaderHelper.headerText(this);
		setTitle(header != null ? header : (region != null ? region.getName() : ""));

		ListView list = new ListView(this);
		TextView summary = new TextView(this);
		int padding = Math.round(16 * getResources().getDisplayMetrics().density);
		summary.setPadding(padding, padding, padding, padding);
		list.addHeaderView(summary, null, false);

		final List<Region> children = new ArrayList<Region>();
		List<String> names = new ArrayList<String>();
		if (region != null) {
			StringBuilder text = new StringBuilder(region.getName());
			if (region.hasCategoryTitle()) {
				text.append("\n").append(region.getCategoryTitle());
			}
			if (region.getContentCount() > 0) {
				text.append("\n").append(region.getContentCount());
			}
			summary.setText(text);

			if (region.getRegion() != null) {
				for (Region child : region.getRegion()) {
					children.add(child);
					names.add(child.getNameWithContentCount());
				}
			}
		}

		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the summary header
				Region child = children.get(position - 1);
				Intent intent = new Intent(RegionDetailsActivity.this, RegionDetailsActivity.class);
				IntentHeaderHelper.putHeaderText(intent, child.getName());
				intent.putExtra("objectId", child.getId());
				startActivity(intent);
			}
		});
		setContentView(list);
	}
}
