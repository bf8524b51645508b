/*
 * List of avalanche regions in a RecyclerView with a progress bar over it, both built in code. The
 * host delivers regions through setRegions, which sorts a copy and keeps it. If the view is
 * created later, onCreateView hands the kept list to the new adapter and hides the progress bar.
 * setLoading has an effect only while a view exists.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.mirorix.adapters.AvalancheRegionAdapter;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.sort.LocationDistanceComparator;
import de.mirorix.sort.NameComparator;

/**
 * A list of avalanche regions, sorted by name or, when the argument "IDetailListFragment-tabType"
 * is DISTANCE, by distance from the current location. The host activity loads the report.
 */
public class AvalancheListFragment extends Fragment {

	public interface AvalancheListener {

		/** Reload the report. */
		void refresh();
	}

	private AvalancheRegionAdapter adapter;
	private ProgressBar progressBar;
	/** The sorted regions of the last report, kept for a view made after it arrived. */
	private List<AvalancheReport.AvalancheRegion> regions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getContext());
		RecyclerView recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new AvalancheRegionAdapter(getContext());
		// Regions delivered before this view existed are shown at once.
		if (regions != null) {
			adapter.setItems(regions);
		}
		recyclerView.setAdapter(adapter);
		layout.addView(recyclerView);
		progressBar = new ProgressBar(getContext());
		layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		// The progress bar stays visible only while no regions have arrived yet.
		setLoading(regions != null);
		return layout;
	}

	/**
	 * The host passes false while the report loads and true once it has arrived; the progress
	 * shows until then.
	 */
	public void setLoading(boolean loaded) {
		if (progressBar != null) {
			// true hides the bar and false shows it; before the view exists, the call is ignored.
			progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	public void setRegions(List<AvalancheReport.AvalancheRegion> regions) {
		// Sorting a copy leaves the caller's list untouched.
		List<AvalancheReport.AvalancheRegion> sorted = new ArrayList<>(regions);
		// Any other or missing tab type sorts by name.
		if ("DISTANCE".equals(getArguments().getString("IDetailListFragment-tabType"))) {
			Collections.sort(sorted, LocationDistanceComparator.forCurrentLocation());
		} else {
			Collections.sort(sorted, new NameComparator());
		}
		this.regions = sorted;
		// Without a view, the sorted list waits in the field for onCreateView.
		if (adapter != null) {
			adapter.setItems(sorted);
		}
	}
}
