/*
 * Loads summits for the current location in three steps. It finds the POI category tagged as peak
 * in the content tree, asks the server for that category's object ids, then loads those objects
 * and keeps the ones within the AR range as white points. A missing step (no tree, no category, no
 * ids or no objects) gives an empty list rather than an error. Distances are measured from
 * currentLocation, so update must have set it before the first getItems.
 */
package de.mirorix.ar;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The summits within the AR range: the points of the content server's category tagged "peak",
 * with their heights.
 */
public class PeakDataSource extends ArDataSource {

	private static final String PEAK_CATEGORY_TAG = "peak";

	private Context context;

	public PeakDataSource(Context context) {
		this.context = context;
	}

	@Override
	protected List<ArPoi> createPois() {
		List<ArPoi> peaks = new ArrayList<>();

		CatTree tree = ContentManager.getInstance(context).getTree(TreeType.POI);
		String categoryId = tree != null ? tree.getCategoryIdByNameOrTag(PEAK_CATEGORY_TAG) : null;
		if (categoryId == null) {
			return peaks;
		}
		ApiClient api = ApiClient.getInstance(context);
		Set<String> ids = api.loadModifiedObjectIds(categoryId, TreeType.POI, null, null);
		// The ids are joined with commas into one request; an empty set skips the request.
		Set<TourOrPoi> summits = ids != null && !ids.isEmpty() ? api.loadTourOrPois(TextUtils.join(",", ids)) : null;
		if (summits == null) {
			return peaks;
		}

		float[] distance = new float[1];
		for (TourOrPoi summit : summits) {
			Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), summit.getLatitude(), summit.getLongitude(), distance);
			// The same range as the compass ring; the base class then keeps the nearest 100.
			if (distance[0] <= ArCompassSource.getMaxDistance()) {
				peaks.add(new ArPoi(summit.getTitle(), summit.getLatitude(), summit.getLongitude(), summit.getAltitude(), Color.WHITE));
			}
		}
		return peaks;
	}

	@Override
	protected int getLimit() {
		return 100;
	}
}
