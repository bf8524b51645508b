package de.mirorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendelix.async.ParallelTask;

import de.mirorix.api.ApiClient;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;

/**
 * The details of one object, given as the extra "ooi"; its stored or fetched details are loaded
 * in the background and shown once there.
 */
public class DetailsTabActivity extends BaseActivity {

	private TextView titleView;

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
					showTitle(details.getTitle());
				}
			}
		}.executeOnPool();
	}

	private void showTitle(String title) {
		setTitle(title);
		titleView.setText(title);
	}
}
