/*
 * Counts the objects of a configured set that the user has visited, where a visit is a fine GPS
 * fix within VISIT_DISTANCE of the object. It compares the count with the nearest goal still
 * ahead. The object list is loaded once in the background as included categories minus excluded
 * ones. Every fine fix then adds nearby ids to the stored set, which is kept per filter in the
 * collection preferences. The send button appears when a goal is reached that is higher than the
 * stored contest count. Sending stores the contest count and opens a mail chooser.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.activities.AssetViewActivity;
import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.application.CollectionPreferences;
import de.mirorix.application.PermissionRequester;
import de.mirorix.application.Services;
import de.mirorix.helpers.AssetUtils;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.location.LocationTracker;
import de.mirorix.model.TreeFilter;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows how many objects of the collector's set ("objectSetDefinition") were visited, against the
 * next of its goals ("collector_goals"); a reached goal is stored as contest count and can be sent.
 * An object is visited when a GPS fix comes within VISIT_DISTANCE of it.
 */
public class ContentCollectorActivity extends BaseActivity implements LocationTracker.LocationObserver {

	/** metres */
	private static final float VISIT_DISTANCE = 100;

	/**
	 * Filled only by loadObjects, on the UI thread. Until loading ends, fixes collect nothing.
	 */
	private final List<TourOrPoi> objects = new ArrayList<>();

	private TreeFilter filter;
	private String name;
	/**
	 * Goals may be in any order and may repeat; nextGoal and reachedGoal scan them all.
	 */
	private ArrayList<Integer> goals;
	private TextView countView;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		filter = intent.getParcelableExtra("objectSetDefinition");
		name = intent.getStringExtra("collector_name");
		goals = intent.getIntegerArrayListExtra("collector_goals");
		// A missing goal list becomes empty. The count then shows without " / goal", and the send
		// button never appears because reachedGoal returns -1.
		if (goals == null) {
			goals = new ArrayList<>();
		}
		setTitle(name);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		countView = new TextView(this);
		countView.setTextSize(32);
		countView.setGravity(Gravity.CENTER);
		layout.addView(countView);
		sendButton = new Button(this);
		sendButton.setText(R.string.Senden);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
			}
		});
		layout.addView(sendButton);
		setContentView(layout);

		// The intro opens only on first creation and only when the intent asks for it, not again
		// after a recreation.
		if (savedInstanceState == null && intent.getBooleanExtra("openintro", false)) {
			openIntro();
		}
		// once allowed, onResume watches the position: the permission dialog pauses the screen
		requestPermissions(PermissionRequester.Permission.LOCATION, (PermissionRequester.OnFinishedListener) null);
		// Loading starts without waiting for the permission, because it needs no location. The
		// first fix is checked once loading ends.
		loadObjects();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count on every resume, so counts stored while the screen was paused show
		// up.
		showCount();
		LocationTracker.getInstance().addFineObserver(this);
	}

	@Override
	protected void onPause() {
		LocationTracker.getInstance().removeCoarseObserver(this);
		super.onPause();
	}

	@Override
	public void onLocation(Location l) {
	}

	@Override
	public void onFineLocation(Location l) {
		collect(l);
	}

	/** Loads the objects of the set: those of the included categories less those of the excluded. */
	private void loadObjects() {
		final ApiClient api = ApiClient.getInstance(this);
		new ParallelTask<Void, Void, Set<TourOrPoi>>() {
			@Override
			protected Set<TourOrPoi> doInBackground(Void... params) {
				// Excluded ids are removed from the included ones. For example, includes {a, b, c}
				// minus excludes {b} leaves a and c.
				Set<String> ids = objectIds(api, filter.getIncludes());
				ids.removeAll(objectIds(api, filter.getExcludes()));
				// With nothing left, no request is made, and null keeps the object list empty.
				return ids.isEmpty() ? null : api.loadTourOrPois(TextUtils.join(",", ids));
			}

			@Override
			protected void onPostExecute(Set<TourOrPoi> loaded) {
				if (loaded != null) {
					objects.addAll(loaded);
					LocationTracker tracker = LocationTracker.getInstance();
					if (tracker.hasLocation()) {
						// Checks the last known fix at once, so an object the user is already
						// standing at counts without waiting for a new fix.
						collect(tracker.getLocation());
					}
				}
			}
		}.executeOnPool();
	}

	/** The ids of the objects of the set's type in the categories. */
	private Set<String> objectIds(ApiClient api, List<String> categories) {
		// A linked set drops ids that occur in more than one category, keeping the order in which
		// they were first found.
		Set<String> ids = new LinkedHashSet<>();
		for (String category : categories) {
			// A category that yields null, for example after a failed load, is skipped instead of
			// ending the loop.
			Set<String> found = api.loadModifiedObjectIds(category, filter.getTreeType(), null, null);
			if (found != null) {
				ids.addAll(found);
			}
		}
		return ids;
	}

	/** Adds the objects near the location to the collected ones. */
	private void collect(Location location) {
		CollectionPreferences preferences = Services.getCollectionPreferences();
		Set<String> collected = preferences.getCollectedObjectIds(filter);
		float[] distance = new float[1];
		boolean added = false;
		for (TourOrPoi object : objects) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), object.getLatitude(), object.getLongitude(), distance);
			if (distance[0] <= VISIT_DISTANCE) {
				// Set.add returns false for an id already collected, so added stays false when
				// every nearby object was counted before.
				added |= collected.add(object.getId());
			}
		}
		// The preferences are written and the view refreshed only when at least one new id was
		// added.
		if (added) {
			preferences.setCollectedObjectIds(filter, collected);
			showCount();
		}
	}

	private void showCount() {
		CollectionPreferences preferences = Services.getCollectionPreferences();
		int count = preferences.getCollectedObjectIds(filter).size();
		Integer goal = nextGoal(count);
		// With goals [5, 10, 20] and 7 collected, the text ends in "7 / 10". At 20 or more no goal
		// is left and only the count is shown.
		countView.setText(getString(R.string.Bisher_gesammelt) + ": " + count + (goal != null ? " / " + goal : ""));
		// With 7 collected and goals [5, 10, 20], the reached goal is 5, so the button shows while
		// the stored contest count is below 5.
		boolean goalReached = reachedGoal(count) > preferences.getContestCount(filter);
		sendButton.setVisibility(goalReached ? View.VISIBLE : View.GONE);
	}

	/** The smallest goal above the count, or null when all goals are reached. */
	private Integer nextGoal(int count) {
		Integer next = null;
		for (Integer goal : goals) {
			if (goal > count && (next == null || goal < next)) {
				next = goal;
			}
		}
		return next;
	}

	/** The largest goal the count reaches, or -1. */
	private int reachedGoal(int count) {
		int reached = -1;
		for (Integer goal : goals) {
			if (goal <= count && goal > reached) {
				reached = goal;
			}
		}
		return reached;
	}

	private void openIntro() {
		Intent intent = new Intent(this, AssetViewActivity.class);
		IntentHeaderHelper.putHeaderText(intent, name);
		intent.putExtra("assetPath", AssetUtils.findLocalizedMedia(this, "collector_intro.html"));
		startActivity(intent);
	}

	private void sendResult() {
		// The contest count is saved before the mail opens, and showCount afterwards re-reads it
		// so the button follows the stored value.
		Services.getCollectionPreferences().saveContestCount(filter);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getContentCollectorSubject());
		intent.putExtra(Intent.EXTRA_TEXT, countView.getText().toString());
		startActivity(Intent.createChooser(intent, getString(R.string.Senden)));
		showCount();
	}
}
