package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.units2.UnitSystem;
import com.zendelix.wear.WearClient;

import de.mirorix.application.UnitSetting;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.saveoffline.DirectoryChooserDialog;
import de.mirorix.saveoffline.StorageManager;
import de.mirorix.views.DialogListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline settings (route menu://offlineSettings): where offline contents are stored
 * (StorageManager's options; "add directory" opens the DirectoryChooserDialog) and the lists of
 * the contents and map areas saved offline; the distance and temperature units (UnitSetting), each
 * with its current choice.
 */
public class SettingsActivity extends BaseActivity {

	private static final UnitSetting[] UNITS = {UnitSetting.distanceUnits(), UnitSetting.temperatureUnits()};

	private StorageManager storageManager;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Offline_Speicherung));

		storageManager = new StorageManager(this);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						chooseStorage();
						break;
					case 1:
						showEntries("ooi");
						break;
					case 2:
						showEntries("map");
						break;
					default:
						chooseUnit(UNITS[position - 3]);
						break;
				}
			}
		});
		setContentView(list);

		showItems();
	}

	private void showItems() {
		adapter.clear();
		adapter.add(getString(R.string.Speicherort) + ": " + storageManager.getStorageName());
		adapter.add(getString(R.string.Offline_Inhalte));
		adapter.add(getString(R.string.Offline_Karten));
		for (UnitSetting unit : UNITS) {
			adapter.add(getString(unit.getTitleResource()) + ": " + getString(unit.getLabelResource()));
		}
		adapter.notifyDataSetChanged();
	}

	private void chooseStorage() {
		showDialog(AlertDialogFragment.newBuilder()
				.setTitle(R.string.Speicherort)
				.setItems(storageManager.buildStorageOptions())
				.setSingleChoice(true)
				.setDismissOnSelect(true)
				.setNegativeButton(R.string.Abbrechen),
				DialogListeners.wrap(new DialogResults.ResultHandler() {
					@Override
					public boolean onResult(int id, DialogResults.ButtonAction action, Intent data) {
						if (action == DialogResults.ButtonAction.ITEM_SELECTED) {
							MenuTree item = DialogResults.getSelectedItem(data);
							// -4 is "add directory": the folder picker chooses it first
							if (item.getId() == -4) {
								chooseDirectory();
							} else {
								applyStorage(item);
							}
						}
						return true;
					}
				}));
	}

	private void chooseUnit(final UnitSetting unit) {
		final List<UnitSystem> units = unit.getAllUnits();
		MenuTree items = new MenuTree(null, 0);
		for (int i = 0; i < units.size(); i++) {
			MenuTree item = new MenuTree(getString(unit.getLabelResourceFor(units.get(i))), i);
			item.setChecked(units.get(i) == unit.getUnit());
			items.addChild(item);
		}
		showDialog(AlertDialogFragment.newBuilder()
				.setTitle(unit.getTitleResource())
				.setItems(items)
				.setSingleChoice(true)
				.setDismissOnSelect(true)
				.setNegativeButton(R.string.Abbrechen),
				DialogListeners.wrap(new DialogResults.ResultHandler() {
					@Override
					public boolean onResult(int id, DialogResults.ButtonAction action, Intent data) {
						if (action == DialogResults.ButtonAction.ITEM_SELECTED) {
							UnitSystem chosen = units.get(DialogResults.getSelectedIndex(data));
							unit.setUnit(chosen);
							if (unit.supportsSync()) {
								// the watch gets the unit as its "/user_setting" item
								final WearClient client = new WearClient(SettingsActivity.this);
								client.connect();
								unit.createUserSetting(client, chosen).save(new ThreadUtils.ResultCallback<Boolean>() {
									@Override
									public void accept(Boolean result) {
										client.disconnect();
									}
								});
							}
							showItems();
						}
						return true;
					}
				}));
	}

	private void chooseDirectory() {
		DirectoryChooserDialog chooser = DirectoryChooserDialog.newInstance(storageManager.getStorageDir().getAbsolutePath());
		chooser.setListener(new DirectoryChooserDialog.DirectorySelectionListener() {
			@Override
			public void onDirectoryChosen(String path) {
				// a chosen directory is applied as StorageManager applies its extra directories
				applyStorage(new MenuTree(path, 1));
			}
		});
		chooser.show(getSupportFragmentManager(), "directory_chooser");
	}

	private void applyStorage(MenuTree item) {
		storageManager.applyStorageOption(item);
		showItems();
	}

	private void showEntries(String type) {
		Intent intent = new Intent(this, OfflineEntriesActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
