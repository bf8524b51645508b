package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.SelectionLoader;
import de.mirorix.api.ApiClient;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.model.TourState;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.sync.MyToursSync;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

import java.io.SyncFailedException;

/**
 * Opens tour planning, either for a new tour or for an existing tour or POI.
 */
public class TourPlannerHandler extends UriHandler {
	/**
	 * Initialize the Handler
	 */
	public TourPlannerHandler() {
		super("menu://tourPlanner");
	}

	@Override
	public boolean matches(String url) {
		// Only an exact match is accepted, so longer URLs starting with this prefix are left to
		// later handlers in the registry.
		return prefix.equals(url);
	}

	/**
	 * Creates the Intent to load the Tour-Planning Activity
	 * 
	 * @param c {@link Context} to load Activity from
	 * @param title not used
	 * @param urlString not used
	 * @return the initialized {@link Intent}
	 */
	@Override
	public Intent createIntent(Context c, String title, String urlString) {
		return createTourIntent(c);
	}

	/**
	 * Creates the Intent to load the Tour-Planning Activity
	 * 
	 * @param c The {@link Context} to load the Activity from
	 * @return the initialized {@link Intent}
	 */
	public Intent createTourIntent(Context c) {
		ActivitySelection selection = new SelectionLoader(c)
				.buildSelection(Services.getGroupPreferences().getLastActivityId());
		// A new tour gets a fresh id and the current group's activity selection.
		TourState tour = new TourState(selection, Services.getGroupPreferences());
		tour.setId(Ooi.createNewId());
		Intent intent = new Intent(c, TourPlanningTabActivity.class);
		intent.putExtra("tour", tour);

		// Tracking happens only when the prefix parses to an aspect.
		AspectX x = AspectX.tryParseUri(prefix);
		if (x != null) {
			AspectTracker.getInstance().trackAspect(x);
		}
		return intent;
	}

	public Intent createPoiIntent(Context c, String poiId) {
		Intent intent = null;

		BasketRepository basketRepository = BasketManager.getRepository(c);
		DetailedTourOrPoi editedPoi = null;
		// Fresh data is loaded through sync only when tour creation is enabled, the user is logged
		// in, and the basket holds a pending, up-to-date planned tour for this id.
		if (AppSettings.canCreateTours()
				&& Services.getCommunityManager().isLoggedIn()
				&& basketRepository.isPlannedTourPending(poiId)
				&& basketRepository.isPlannedTourUpToDate(poiId)) {

			MyToursSync sync = new MyToursSync(c);
			try {
				editedPoi = sync.loadTourOrPoi(poiId);
			} catch (SyncFailedException e) {
				e.printStackTrace();
			}
		}

		// If synced data exists and the basket already holds the tour, the stored copy is
		// overwritten; otherwise the basket copy is used.
		DetailedTourOrPoi basketPoi = basketRepository.getPlannedTour(poiId);
		if (editedPoi != null) {
			// got updated values
			if (basketPoi != null) {
				// update database
				basketRepository.updatePlannedTour(editedPoi);
			}
		} else {
			editedPoi = basketPoi;
		}

		// Last resort is fetching the tour or POI from the API.
		if (editedPoi == null) {
			editedPoi = ApiClient.getInstance(c).getDetailedTourOrPoi(poiId);
		}

		if (editedPoi != null) {
			ActivitySelection selection = new SelectionLoader(c)
					.buildSelection(editedPoi.getActivityId());

			TourState tour = new TourState(selection, editedPoi);
			intent = new Intent(c, TourPlanningTabActivity.class);

			intent.putExtra("tour", tour);
		}

		// Null when no source yields a tour or POI.
		return intent;
	}
}
