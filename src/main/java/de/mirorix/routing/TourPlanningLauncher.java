/*
 * Opens the tour planner activity. An IntentLoader builds the planner intent on a background task,
 * and a DataCallback either starts it for a result or shows an error toast on failure. Planning a
 * new tour passes no id; editing an existing tour passes the tour id.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.DataCallback;
import de.mirorix.framework.LoadingTask;
import de.mirorix.links.TourPlannerHandler;
import de.mirorix.objects.DetailedTourOrPoi;

public class TourPlanningLauncher
{

	public static void startTourPlanning(Activity activity)
	{
		IntentLoader loader = new IntentLoader(activity);
		loader.start(activity, new DataCallback<Intent>()
		{
			@Override
			public void onResult(Intent result)
			{
				// The new-tour path starts the planner with request code 435, the edit path with
				// 433.
				activity.startActivityForResult(result, 435);
			}

			@Override
			public void onFailure()
			{
				if (activity != null)
					ThreadUtils.showToastResource(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			}
		});
		loader.execute(new String[0]);
	}

	/**
	 * Planning is allowed only when the planner menu is enabled, the tour is an own tour with a
	 * non-blank activity id, and the caller is not itself a RoutingView.
	 */
	public static boolean canPlanTour(Activity activity, DetailedTourOrPoi tour)
	{
		return AppSettings.isTourPlannerMenu() && tour.isOwnTour() && StringUtils.isNotBlank(tour.getActivityId()) &&
				!(activity instanceof RoutingView);
	}

	public static void launchPlanner(Activity activity, DetailedTourOrPoi tour)
	{
		IntentLoader loader = new IntentLoader(activity);
		loader.start(activity, new DataCallback<Intent>()
		{
			@Override
			public void onResult(Intent result)
			{
				activity.startActivityForResult(result, 433);

				// The calling activity reports an OK result and finishes right after starting the
				// planner.
				ActivityResults.setResultOk(activity);
				activity.finish();
			}

			@Override
			public void onFailure()
			{
				if (activity != null)
					ThreadUtils.showToastResource(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			}
		});
		loader.execute(new String[]{tour.getId()});
	}

	private static class IntentLoader extends LoadingTask
	{
		private Context context;

		@Override
		protected Object doInBackground(Object[] params)
		{
			return loadIntent((String[]) params);
		}

		public IntentLoader(Context context)
		{
			this.context = context;
		}

		protected Intent loadIntent(String... params)
		{
			TourPlannerHandler handler = new TourPlannerHandler();
			// A null or empty parameter array selects the new-tour intent; otherwise the first
			// value is passed on as the POI id.
			if (params != null && params.length > 0)
				return handler.createPoiIntent(context, params[0]);
			else
				return handler.createTourIntent(context);
		}
	}
}
