/*
 * Lists the user's favourite baskets and lets them be opened, created, renamed and deleted.
 * showBaskets reads all baskets from the repository and rebuilds the two parallel lists, baskets
 * and titles, which the click handlers index by list position. It runs on every resume and after
 * each create, rename or delete. A SyncIndicator drives a progress bar below the list between
 * onResume and onPause.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketManager;
import de.mirorix.application.AppSettings;
import de.mirorix.links.FavouritesMenuHandler;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.BasketType;
import de.mirorix.sync.SyncIndicator;
import de.mirorix.views.TextInputDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's favourite baskets (the visible ones, as the basket repository filters them); a tap
 * opens the basket's list the way a "menu://favourites/<basket>" link does. Baskets without a
 * title of their own are named by their type. Where baskets may be managed, the menu creates a new
 * list and a long press renames or deletes an own one.
 */
public class FavoritesBasketsActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Same order and size as titles; both are replaced together in showBaskets, so a list position
	 * picks the same basket in both.
	 */
	private List<BasketEntry> baskets;
	private final List<String> titles = new ArrayList<String>();
	private SyncIndicator syncIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Favoriten));

		listView = new ListView(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The basket id becomes the last segment of the favourites link, and the shown
				// title goes along as the list's title.
				String uri = "menu://favourites/" + baskets.get(position).getId();
				startActivity(new FavouritesMenuHandler("favourites").createIntent(FavoritesBasketsActivity.this, titles.get(position), uri));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final String basketId = baskets.get(position).getId();
				// Returning false leaves the long press unconsumed for baskets that cannot be
				// changed, so no dialog appears.
				if (!AppSettings.canManageBaskets() || !BasketType.isCustom(basketId)) {
					return false;
				}
				showDialog(AlertDialogFragment.newBuilder().setTitle(titles.get(position))
						.setItems(Arrays.asList(getString(R.string.Umbenennen), getString(R.string.Loeschen))), new AlertDialogFragment.AlertDialogHandler() {
					@Override
					public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
						// Index 0 is Umbenennen and 1 is Loeschen, in the order the items are
						// given above; any other result does nothing.
						if (DialogResults.getSelectedIndex(data) == 0) {
							rename(basketId);
						} else if (DialogResults.getSelectedIndex(data) == 1) {
							delete(basketId);
						}
						return true;
					}
				});
				return true;
			}
		});
		// A bar below the baskets runs while the baskets sync.
		ProgressBar syncSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		syncSpinner.setIndeterminate(true);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(syncSpinner);
		setContentView(layout);
		// Watches the sync of the basket content provider's authority; it is started in onResume
		// and stopped in onPause.
		syncIndicator = new SyncIndicator(this, "com.zendelix.eggental.basketcontentprovider");
		syncIndicator.setSpinnerView(syncSpinner, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is always added but only visible when baskets may be managed.
		menu.add(R.string.Neue_Liste).setVisible(AppSettings.canManageBaskets()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// a blank title is refused by createBasket
				TextInputDialog.create(FavoritesBasketsActivity.this, new TextInputDialog.OnInputListener() {
					@Override
					public void onInput(String text) {
						// showBaskets runs right after, so the new list appears without leaving
						// the screen.
						BasketManager.getRepository(FavoritesBasketsActivity.this).createBasket(text);
						showBaskets();
					}
				}).setTitle(R.string.Neue_Liste).show();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	private void rename(final String basketId) {
		TextInputDialog.create(this, new TextInputDialog.OnInputListener() {
			@Override
			public void onInput(String text) {
				BasketManager.getRepository(FavoritesBasketsActivity.this).renameBasket(basketId, text);
				showBaskets();
			}
		}).setValidator(new TextInputDialog.InputValidator() {
			@Override
			public boolean isValid(String text) {
				// Renaming rejects a blank title inside the dialog itself, before the repository
				// is called.
				return StringUtils.isNotBlank(text);
			}
		}).setTitle(R.string.Umbenennen).show();
	}

	private void delete(final String basketId) {
		showDialog(AlertDialogFragment.newBuilder().setMessage(R.string.Soll_die_Liste_wirklich_geloescht_werden_)
				.setPositiveButton(R.string.yes).setNegativeButton(R.string.no), new AlertDialogFragment.AlertDialogHandler() {
			@Override
			public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
				// Only the positive button deletes; the negative button keeps the basket.
				if (action == DialogResults.ButtonAction.POSITIVE) {
					BasketManager.getRepository(FavoritesBasketsActivity.this).deleteBasket(basketId);
					showBaskets();
				}
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		// Paired with start in onResume, so the bar only runs while the screen is in the
		// foreground.
		syncIndicator.stop();
		super.onPause();
	}

	/**
	 * Reloaded on every return, so baskets created or renamed meanwhile show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showBaskets();
		syncIndicator.start();
	}

	private void showBaskets() {
		baskets = BasketManager.getRepository(this).getAllBaskets();
		titles.clear();
		for (BasketEntry basket : baskets) {
			// A basket without its own title is named by the name resource of the BasketType
			// matching its id.
			titles.add(basket.getTitle() != null ? basket.getTitle() : getString(BasketType.getById(basket.getId()).getNameResId()));
		}
		// A new adapter over the same titles list each time the baskets are read.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}
}
