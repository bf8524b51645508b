/*
 * Retained fragment that runs the tour planner's background work on three lazily created
 * TaskRunners: loading activity settings, recalculating a route and saving a tour. Progress and
 * results go to the host activity through the RoutingView it must implement. Every callback checks
 * for a null listener because onDetach clears it. saveTour decides from the TourState whether to
 * ask the host for input, recalculate first, or store the tour.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendelix.eggental.R;

import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.SelectionLoader;
import de.mirorix.framework.ExtendedCallback;
import de.mirorix.framework.LoadingTask;
import de.mirorix.framework.TaskRunner;
import de.mirorix.model.TourState;

public class TourPlanningFragment extends Fragment
{
	RoutingView listener;
	private TaskRunner<String, ActivitySelection> settingsRunner;
	private TaskRunner<TourState, TourState> calculationRunner;
	private TaskRunner<TourState, TourState> saveRunner;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// Retaining the instance keeps the runners and their tasks across activity re-creation, so
		// onAttach can hand them callbacks for the new host.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		try
		{
			this.listener = (RoutingView) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement ITourPlanningActionListener");
		}

		try
		{
			this.activity = (Activity) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " has to extend from Activity");
		}

		// On each attach, fresh callbacks go to the settings and save runners, and the calculation
		// runner gets none. A save result arriving through this callback carries NONE as its
		// follow-up action.
		getSettingsRunner().detach(createSettingsCallback());
		getSaveRunner().detach(createSaveCallback(RoutingView.PlannerAction.NONE));
	}

	@Override
	public void onDetach()
	{
		// The listener is cleared first, so callbacks that run after this point do nothing.
		listener = null;
		getSettingsRunner().cancel();
		getSaveRunner().cancel();
		super.onDetach();
	}

	public void loadSettings(final String activityId)
	{
		getSettingsRunner().setTask(new LoadingTask()
		{
			@Override
			protected Object doInBackground(Object[] params)
			{
				return loadSelection((String[]) params);
			}

			protected ActivitySelection loadSelection(String... params)
			{
				return new SelectionLoader(getContext()).buildSelection(params[0]);
			}
		});
		getSettingsRunner().execute(createSettingsCallback(), activityId);
	}

	/**
	 * With no title, the host is asked for the publish action. With a title and a short text in
	 * the attributes, only loading is switched on. Otherwise loading is switched off and the
	 * publish detail is hidden.
	 */
	public void updatePublishState(TourState tourState)
	{
		if (!tourState.hasTitle())
		{
			if (listener != null)
			{
				listener.setLoading(false);
				listener.performAction(RoutingView.PlannerAction.PUBLISH_TOUR);
			}
		}
		else if (tourState.hasTourAttributes() && tourState.getTourAttributes().hasShortText())
		{
			if (listener != null)
			{
				listener.setLoading(true);
			}
		}
		else
		{
			if (listener != null)
			{
				listener.setLoading(false);
				listener.hideDetail(RoutingView.PlannerAction.PUBLISH_TOUR);
			}
		}
	}

	/**
	 * Checks run in order and the first match wins. A null state shows an error, a missing title
	 * asks the host for the save action, and a missing route enables that action. A published tour
	 * without attributes or short text shows a hint. A route needing recalculation runs
	 * RoutingTask, and only otherwise does RoutePlanningTask store the tour.
	 */
	public void saveTour(TourState tourState, RoutingView.PlannerAction actionAfter)
	{
		if (tourState == null)
		{
			if (listener != null)
				listener.showMessage(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			return;
		}

		if (!tourState.hasTitle())
		{
			if (listener != null)
				listener.performAction(RoutingView.PlannerAction.SAVE_TOUR);
		}
		else if (!tourState.hasRoute())
		{
			if (listener != null)
				listener.enableAction(RoutingView.PlannerAction.SAVE_TOUR);
		}
		else if (tourState.isPublished() &&
				(!tourState.hasTitle() || !tourState.hasTourAttributes() || !tourState.getTourAttributes().hasShortText()))
		{
			if (listener != null)
				listener.showMessage(R.string.Veroeffentlichen_ist_nach_Eingabe_von_Titel_moeglich_);
		}
		else if (tourState.needsRecalculation())
		{
			// The recalculation result only reaches hideRoutingTrack. The tour is not saved on
			// this path, and actionAfter is not used.
			getCalculationRunner().setTask(new RoutingTask());
			getCalculationRunner().execute(createCalculationCallback(), tourState);
		}
		else
		{
			getSaveRunner().setTask(new RoutePlanningTask(activity));
			getSaveRunner().execute(createSaveCallback(actionAfter), tourState);
		}
	}

	private TaskRunner<String, ActivitySelection> getSettingsRunner()
	{
		if (settingsRunner == null)
			settingsRunner = new TaskRunner<>();
		return settingsRunner;
	}

	private TaskRunner<TourState, TourState> getCalculationRunner()
	{
		if (calculationRunner == null)
			calculationRunner = new TaskRunner<>();
		return calculationRunner;
	}

	private TaskRunner<TourState, TourState> getSaveRunner()
	{
		if (saveRunner == null)
			saveRunner = new TaskRunner<>();
		return saveRunner;
	}

	private ExtendedCallback<ActivitySelection> createSettingsCallback()
	{
		return new TaskCallback<ActivitySelection>(R.string._Wird_geladen_____, R.string.Keine_Einstellungen_zur_Aktivitaet_)
		{
			@Override
			public void onResult(ActivitySelection editState)
			{
				if (listener != null)
					listener.setActivitySelection(editState);
			}
		};
	}

	private ExtendedCallback<TourState> createCalculationCallback()
	{
		return new TaskCallback<TourState>(R.string._Ihre_Route_wir_berechnet___,
				R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_)
		{
			@Override
			public void onResult(TourState tourState)
			{
				if (listener != null)
					listener.hideRoutingTrack(tourState);
			}
		};
	}

	private ExtendedCallback<TourState> createSaveCallback(final RoutingView.PlannerAction actionAfter)
	{
		return new TaskCallback<TourState>(R.string._Wird_gespeichert____, 0)
		{
			@Override
			public void onResult(TourState tourState)
			{
				if (listener != null)
				{
					listener.setSelectedLeg(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_);
					listener.showRoutingTrackWithAction(tourState, actionAfter);
				}
			}
		};
	}

	/**
	 * Shared callback shape: onStarted hides the planner and onFinished passes the start message
	 * to selectLeg. onFailure passes the error message to setSelectedLeg only when it is above
	 * zero, so the save callback's 0 shows nothing on failure.
	 */
	abstract class TaskCallback<T> implements ExtendedCallback<T>
	{
		private int startMessageRes, errorMessageRes;

		public TaskCallback(int startMessageRes, int errorMessageRes)
		{
			this.startMessageRes = startMessageRes;
			this.errorMessageRes = errorMessageRes;
		}

		@Override
		public void onFailure()
		{
			if (listener != null && errorMessageRes > 0)
				listener.setSelectedLeg(errorMessageRes);
		}

		@Override
		public void onFinished()
		{
			if (listener != null)
				listener.selectLeg(startMessageRes);
		}

		@Override
		public void onStarted()
		{
			if (listener != null)
				listener.hideTourPlanner();
		}
	}
}
