package de.mirorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;
import com.zendelix.framework.menu.MenuEntry;

import de.mirorix.api.ApiClient;
import de.mirorix.helpers.DetailMenus;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.OoiSource;

/**
 * The details of one object, given as the extra "ooi"; its stored or fetched details are loaded
 * in the background and shown once there. Its menu (DetailMenus) offers the object's actions, among
 * them saving it offline, for which the screen is the OoiSource.
 */
public class DetailsTabActivity extends BaseActivity implements OoiSource {

	private TextView titleView;
	private DetailedTourOrPoi details;

	public static void start(Activity activity, TourOrPoi tourOrPoi) {
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("ooi", tourOrPoi);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView = new TextView(this);
		setContentView(titleView);

		final Ooi ooi = getIntent().getParcelableExtra("ooi");
		if (ooi instanceof TourOrPoi) {
			showTitle(((TourOrPoi) ooi).getTitle());
		}
		new ParallelTask<Void, Void, DetailedTourOrPoi>() {
			@Override
			protected DetailedTourOrPoi doInBackground(Void... params) {
				return ApiClient.getInstance(DetailsTabActivity.this).getDetailedTourOrPoi(ooi.getId());
			}

			@Override
			protected void onPostExecute(DetailedTourOrPoi details) {
				if (details != null) {
					DetailsTabActivity.this.details = details;
					showTitle(details.getTitle());
					invalidateOptionsMenu();
				}
			}
		}.executeOnPool();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.details_menu, menu);
		DetailMenus.populate(this, details, menu);
		return details != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DetailMenus.handleItemClick(this, details, new MenuEntry(item));
		return true;
	}

	@Override
	public Ooi[] getOois() {
		return details != null ? new Ooi[]{details} : null;
	}

	/** The one object is complete once its details are loaded. */
	@Override
	public boolean isComplete() {
		return details != null;
	}

	private void showTitle(String title) {
		setTitle(title);
		titleView.setText(title);
	}
}
