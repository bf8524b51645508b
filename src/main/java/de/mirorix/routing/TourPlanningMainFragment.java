/*
 * Main page of the tour planner: shows a TourState's title, publish switch, activity choice,
 * waypoint count and map summary, and forwards button taps to the host's RoutingView. The tour
 * comes from saved state or fragment arguments under "tour" and is redrawn by showTour on each
 * resume. The edited title is copied back into it on pause and before state is saved. The switch
 * listener is removed around programmatic changes so that only user taps reach onPublishToggled.
 */
package de.mirorix.routing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;
import com.zendelix.framework.views.ListButton;

import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.activity.Activity2;
import de.mirorix.application.AppSettings;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.model.TourState;
import de.mirorix.views.DialogListeners;

public class TourPlanningMainFragment extends BaseFragment
{
	private RoutingView listener;

	private TourState tour;
	private EditText titleEdit;
	private Switch publishSwitch;
	private RoutePlannerMenu activityList;
	private ListButton activityButton;
	private TextView waypointsView, mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// After re-creation the saved bundle wins; on first creation the arguments are read
		// instead. With neither, the tour stays null.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();

		if (savedInstanceState != null)
		{
			tour = savedInstanceState.getParcelable("tour");
		}

		// Inflate the layout for this fragment
		final InflatedView view = InflatedView.inflate(R.layout.fragment_tourplanning_main, inflater, container);

		titleEdit = view.findEditText(R.id.fragment_tourplanning_main_title_edit);

		publishSwitch = (Switch) view.findView(R.id.fragment_tourplanning_publish_switch);
		boolean publishVisible = AppSettings.hasCommunity() && AppSettings.canCreateTours();
		publishSwitch.setVisibility(publishVisible ? View.VISIBLE : View.GONE);

		// activityList and activityButton are set only when a tour exists. showTour skips the
		// activity without them.
		if (tour != null)
		{
			activityList = tour.getProfile();
			activityButton = (ListButton) view.findView(R.id.fragment_tourplanning_main_activity);

			// With one activity or none there is nothing to choose, so the button and its
			// separator are hidden.
			if (activityList.getItemCount() <= 1)
			{
				view.findView(R.id.fragment_tourplanning_main_activity_separator).setVisibility(View.GONE);
				activityButton.setVisibility(View.GONE);
			}
			else
			{
				activityButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (listener != null)
							listener.showPoi(activityList);
					}
				});
			}
		}

		ListButton wayOptions = (ListButton) view.findView(R.id.fragment_tourplanning_main_open_wayoptions);
		wayOptions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.clearRoute();
			}
		});

		waypointsView = (TextView) view.findView(R.id.fragment_tourplanning_main_open_waypoints);
		waypointsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.hideLoading();
			}
		});

		mapView = (TextView) view.findView(R.id.fragment_tourplanning_main_open_map);
		mapView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.refreshView();
			}
		});

		return view.getView();
	}

	@Override
	public void onPause()
	{
		getTourFromInput();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showTour(tour);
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
	}

	@Override
	public void onDetach()
	{
		listener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// The title typed so far is folded into the tour before it is parcelled; a null tour is
		// not written.
		TourState tourState = getTourFromInput();
		if (tourState != null)
		{
			state.putParcelable("tour", tourState);
		}
	}

	public TourState getTourFromInput()
	{
		// Copies the edit text into the tour only when both exist. The same tour object is
		// returned, so callers read and change the fragment's own state.
		if (tour != null && titleEdit != null)
		{
			tour.setTitle(titleEdit.getText().toString());
		}
		return tour;
	}

	public void showTour(TourState tourState)
	{
		// Does nothing before the view exists or for a null state; otherwise the passed state
		// replaces the fragment's tour.
		if (titleEdit == null || tourState == null)
			return;

		this.tour = tourState;
		titleEdit.setText(tour.getTitle());

		// The listener is removed while the checked state is set, so showing a published tour does
		// not trigger onPublishToggled.
		detachPublishListener();
		publishSwitch.setChecked(tour.isPublished());
		attachPublishListener();

		String name = tour.getRouteName();
		// The activity is looked up by the route name. Without an activity list, as for a fragment
		// created with no tour, the button's text and icon are left alone.
		Activity2 activity = activityList != null ? activityList.findItemByIdOrDefault(name) : null;
		if (activity != null)
		{
			activityButton.setText(activity.getName());
			activityButton.loadLeftImage(DialogListeners.getImageLoader(), activity.getIcon());
		}
		// A route length above zero is shown as a formatted waypoint count; zero or less falls
		// back to the plain label.
		if (tour.getRouteLength() > 0)
			waypointsView.setText(getFormatters().getRouteFormatter().formatWaypointCount(tour.getRouteLength()));
		else
			waypointsView.setText(R.string.Wegpunkte);

		RoutePlan routePlan = tour.getRouteInstance();
		if (routePlan.hasLegs())
		{
			RouteSummary summary = new RouteSummary(routePlan);
			mapView.setText(getFormatters().getRouteFormatter().formatMapLabel(summary));
		}
		else
		{
			mapView.setText(R.string.Karte);
		}
	}

	public void setPublished(boolean published)
	{
		TourState tour = getTourFromInput();
		if (tour != null)
		{
			detachPublishListener();
			publishSwitch.setChecked(published);
			tour.setPublished(published);
			attachPublishListener();
		}
	}

	private void attachPublishListener()
	{
		publishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean published)
			{
				onPublishToggled(published);
			}
		});
	}

	private void detachPublishListener()
	{
		publishSwitch.setOnCheckedChangeListener(null);
	}

	private void onPublishToggled(boolean published)
	{
		// Switching off updates the tour at once. Switching on does not set the published flag but
		// asks the host to show the routing track, so the switch stays checked while the tour
		// remains unpublished until setPublished(true) is called.
		if (!published)
		{
			setPublished(false);
		}
		else
		{
			listener.showRoutingTrack(getTourFromInput());
		}
	}

}
