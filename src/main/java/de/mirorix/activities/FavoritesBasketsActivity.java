package de.mirorix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendelix.eggental.R;

import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketManager;
import de.mirorix.links.FavouritesMenuHandler;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.BasketType;
import de.mirorix.sync.SyncIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite baskets (the visible ones, as the basket repository filters them); a tap
 * opens the basket's list the way a "menu://favourites/<basket>" link does. Baskets without a
 * title of their own are named by their type.
 */
public class FavoritesBasketsActivity extends BaseActivity {

	private ListView listView;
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
				String uri = "menu://favourites/" + baskets.get(position).getId();
				startActivity(new FavouritesMenuHandler("favourites").createIntent(FavoritesBasketsActivity.this, titles.get(position), uri));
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
		syncIndicator = new SyncIndicator(this, "com.zendelix.eggental.basketcontentprovider");
		syncIndicator.setSpinnerView(syncSpinner, false);
	}

	@Override
	protected void onPause() {
		syncIndicator.stop();
		super.onPause();
	}

	/**
	 * Reloaded on every return, so baskets created or renamed meanwhile show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		baskets = BasketManager.getRepository(this).getAllBaskets();
		titles.clear();
		for (BasketEntry basket : baskets) {
			titles.add(basket.getTitle() != null ? basket.getTitle() : getString(BasketType.getById(basket.getId()).getNameResId()));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		syncIndicator.start();
	}
}
