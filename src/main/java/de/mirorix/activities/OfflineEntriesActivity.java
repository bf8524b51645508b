package de.mirorix.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendelix.eggental.R;

import de.mirorix.api.DetailedOoiCache;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.saveoffline.OfflineEntryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries saved offline of the type in the "type" extra ("ooi" for objects, "map" for
 * map areas); a long press deletes an entry with its tile and file references.
 */
public class OfflineEntriesActivity extends BaseActivity {

	private OfflineEntryManager manager;
	private String type;
	private List<String> ids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "ooi";
		setTitle(IntentHeaderHelper.headerTextOrResource(this, "map".equals(type) ? R.string.Offline_Karten : R.string.Offline_Inhalte));

		manager = new OfflineEntryManager(this);
		manager.open();

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				confirmDelete(position);
				return true;
			}
		});
		setContentView(list);

		loadEntries();
	}

	@Override
	protected void onDestroy() {
		manager.close();
		super.onDestroy();
	}

	private void loadEntries() {
		ids.clear();
		adapter.clear();
		if ("map".equals(type)) {
			for (OfflineEntryManager.OfflineMapEntry entry : manager.getMapEntries()) {
				ids.add(entry.id);
				adapter.add(entry.description);
			}
		} else {
			for (String id : manager.getObjectEntryIds()) {
				DetailedTourOrPoi ooi = DetailedOoiCache.loadDetailed(id);
				ids.add(id);
				adapter.add(ooi != null ? ooi.getTitle() : id);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void confirmDelete(final int position) {
		new AlertDialog.Builder(this)
				.setTitle(adapter.getItem(position))
				.setPositiveButton(R.string.Loeschen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						manager.deleteEntries(ids.get(position));
						loadEntries();
					}
				})
				.setNegativeButton(R.string.Abbrechen, null)
				.show();
	}
}
