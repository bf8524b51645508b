/*
 * The static helpers map a danger level to a colour and a label through one table. The fragment
 * part builds a scrolling text view and, once its activity exists, loads the report off the main
 * thread through ApiClient. Then it lists the regions whose ids match: each gives its name, then
 * its date and source when present, and a blank line.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import de.mirorix.api.ApiClient;
import de.mirorix.objects.AvalancheReport;

/**
 * Shows the avalanche report of the regions whose ids come in "key_avalanche_regions", and knows
 * the colour and label of each avalanche danger level (1 to 5 on the European scale).
 */
public class ResourceHelper extends Fragment {

	/**
	 * One colour per level, at index level minus one; the table's length also sets the valid range
	 * for both helpers.
	 */
	private static final int[] DANGER_COLORS = {
			Color.rgb(204, 255, 102),
			Color.rgb(255, 255, 0),
			Color.rgb(255, 153, 0),
			Color.rgb(255, 0, 0),
			Color.rgb(128, 0, 0)
	};

	private TextView textView;

	/**
	 * The colour of a danger level; gray for an unknown level.
	 */
	public static int getColor(Context context, int dangerLevel) {
		// Level 3 reads DANGER_COLORS[2]; levels 0 or 6 fall outside 1 to 5 and give gray.
		return dangerLevel >= 1 && dangerLevel <= DANGER_COLORS.length ? DANGER_COLORS[dangerLevel - 1] : Color.GRAY;
	}

	/**
	 * The label of a danger level: its number, or "?" for an unknown level.
	 */
	public static String getLevelText(int dangerLevel) {
		return dangerLevel >= 1 && dangerLevel <= DANGER_COLORS.length ? String.valueOf(dangerLevel) : "?";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getContext());
		textView = new TextView(getContext());
		scrollView.addView(textView);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final List<String> regionIds = Arrays.asList(getActivity().getIntent().getStringArrayExtra("key_avalanche_regions"));
		// The application context is captured so that the background load holds no reference to
		// the activity.
		final Context context = getContext().getApplicationContext();
		new AsyncTask<Void, Void, AvalancheReport>() {
			@Override
			protected AvalancheReport doInBackground(Void... params) {
				return ApiClient.getInstance(context).loadAvalancheReport(false);
			}

			@Override
			protected void onPostExecute(AvalancheReport report) {
				// Nothing is shown for a missing or invalid report, or when the view was never
				// created.
				if (report == null || !report.isValid() || textView == null) {
					return;
				}
				StringBuilder text = new StringBuilder();
				for (AvalancheReport.AvalancheRegion region : report.getRegions()) {
					// Regions appear in the report's order; a requested id that the report lacks
					// adds nothing.
					if (regionIds.contains(region.getId())) {
						text.append(region.getName()).append('\n');
						if (region.getDateString() != null) {
							text.append(region.getDateString()).append('\n');
						}
						if (region.getSourceName() != null) {
							text.append(region.getSourceName()).append('\n');
						}
						text.append('\n');
					}
				}
				textView.setText(text);
			}
		}.execute();
	}
}
