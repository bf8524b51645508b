/*
 * Keeps the start and end as GeocodedPoints, set directly from waypoints or through an address
 * search. After every change it drops the old route, reports both markers and, once both points
 * exist, starts a RouteTask on the thread pool. The instance is retained across activity
 * recreation, while onAttach and onDetach swap the listener, so a result that arrives while
 * detached is dropped. Mode and speed for routing come from the RouteSnapshot read in onCreate.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zendelix.eggental.R;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.location.Waypoint;

import de.mirorix.geocoding.AddressSearchTask;
import de.mirorix.maps.MapMarker;
import de.mirorix.maps.RouteSummary;
import de.mirorix.model.RouteSnapshot;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RoutingService;

/**
 * Holds the start and end point of an A-to-B route (argument "routing_bundle": the RouteSnapshot
 * with profile and speed), calculates the route between them once both are set and reports
 * markers and route to the hosting activity, which must implement RoutingListener.
 */
public class RoutingFragment extends BaseFragment {

	public interface RoutingListener {
		/** Index 0 is the start, index 1 the end; a slot is null while its point is unset. */
		void showWaypoints(MapMarker[] waypoints);

		/** The calculated route, or null when there is none. */
		void showTour(RouteSummary summary);

		/** No route was found between the points; the shown route is to be dropped. */
		void resetRoute();
	}

	private RoutingListener listener;
	private RouteSnapshot routeData;
	private GeocodedPoint startPoint;
	private GeocodedPoint endPoint;
	/**
	 * The route for the current points; null while none has been calculated, after a point changes
	 * and after clearRoute.
	 */
	private RouteSummary summary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		routeData = getArguments().getParcelable("routing_bundle");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement RoutingListener; any other host throws
		// ClassCastException here.
		listener = (RoutingListener) context;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	public RouteSummary getRouteData() {
		return summary;
	}

	public boolean isRouteVisible() {
		return summary != null;
	}

	public void clearRoute() {
		summary = null;
		if (listener != null) {
			listener.showTour(null);
		}
	}

	/**
	 * The start is filled first, then the end; a further point replaces the end.
	 */
	public void addWaypoint(Waypoint waypoint) {
		// Starting empty, a first waypoint becomes the start, a second the end, and a third
		// replaces the end and routes again.
		if (startPoint == null) {
			setStartPoint(waypoint);
		} else {
			setEndPoint(waypoint);
		}
	}

	public void setStartPoint(Waypoint waypoint) {
		// A null waypoint clears the point: its marker slot is reported as null and no route is
		// requested.
		startPoint = waypoint != null ? waypoint.getPoint() : null;
		onPointsChanged();
	}

	public void setEndPoint(Waypoint waypoint) {
		endPoint = waypoint != null ? waypoint.getPoint() : null;
		onPointsChanged();
	}

	/**
	 * Searches the address typed into the field with the given tag (ClearableEditText's onSubmit:
	 * "A" is the start, any other tag the end) and routes once both points are chosen. A blank text
	 * keeps the point already set.
	 */
	public void routeBetween(final String tag, final String text) {
		final boolean isStart = "A".equals(tag);
		searchAddress(text, isStart ? R.string.A : R.string.B, new AddressSearchTask.AddressSelectedListener() {
			@Override
			public void onAddressSelected(GeocodedPoint address) {
				if (isStart) {
					startPoint = address;
				} else {
					endPoint = address;
				}
				onPointsChanged();
			}
		}, isStart ? startPoint : endPoint);
	}

	private void searchAddress(String text, int titleResId, AddressSearchTask.AddressSelectedListener selected, GeocodedPoint current) {
		if (text == null || text.trim().length() == 0) {
			// With blank text the current point is handed back at once, so onPointsChanged runs
			// without a search and requests the same route again when both points are set.
			selected.onAddressSelected(current);
		} else {
			new AddressSearchTask(getBaseActivity(), selected).setTitleResId(titleResId).executeOnPool(new String[]{text});
		}
	}

	private void onPointsChanged() {
		// The old route is dropped before the new result arrives, so isRouteVisible is false while
		// a calculation runs.
		summary = null;
		if (listener != null) {
			listener.showWaypoints(new MapMarker[]{
					startPoint != null ? new MapMarker(startPoint, R.drawable.tour_start) : null,
					endPoint != null ? new MapMarker(endPoint, R.drawable.routeguidance_target) : null});
		}
		if (startPoint != null && endPoint != null) {
			// Each change starts a new task; earlier tasks keep running, but their results are
			// discarded in onPostExecute.
			new RouteTask(startPoint, endPoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class RouteTask extends AsyncTask<Void, Void, RoutingResult> {
		private final GeocodedPoint[] points;

		RouteTask(GeocodedPoint start, GeocodedPoint end) {
			// The points are captured when the task is created, so onPostExecute can compare them
			// by identity with the current ones.
			points = new GeocodedPoint[]{start, end};
		}

		@Override
		protected RoutingResult doInBackground(Void... params) {
			return RoutingService.requestRouteBetween(routeData.getMode(), routeData.getSpeedSettings(), points[0], points[1]);
		}

		@Override
		protected void onPostExecute(RoutingResult result) {
			// A result for points that have changed meanwhile is dropped.
			if (points[0] != startPoint || points[1] != endPoint || listener == null) {
				return;
			}
			// A valid result becomes the summary and is shown; otherwise the host is told to drop
			// the route it shows.
			if (result != null && result.isValid()) {
				summary = new RouteSummary(points, result);
				listener.showTour(summary);
			} else {
				listener.resetRoute();
			}
		}
	}
}
