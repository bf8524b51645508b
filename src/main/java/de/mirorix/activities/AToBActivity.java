/*
 * Runs a two-point route planner. A start field tagged "A" and an end field tagged "B" send
 * waypoints and typed queries to a RoutingFragment, whose listener callbacks place markers on a
 * map fragment, fill the fields and show or hide the route. On first creation both fragments are
 * built from the selection in the launching intent. After recreation only the field texts and the
 * navigation mode are restored here. When a route is shown and route guidance is enabled, a button
 * passes the current route to the guidance screen.
 */
package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;
import com.zendelix.framework.views.ListButton;
import com.zendelix.location.Waypoint;

import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MapListenerHost;
import de.mirorix.fragments.MarkerMapFragment;
import de.mirorix.fragments.RoutingFragment;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.maps.MapMarker;
import de.mirorix.maps.RouteSummary;
import de.mirorix.model.RouteSnapshot;
import de.mirorix.model.TourState;
import de.mirorix.navigation2.FragmentContainerActivity;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routeguidance.RouteGuidanceActivity;
import de.mirorix.routeguidance.RouteInput;
import de.mirorix.views.ClearableEditText;

import java.util.ArrayList;

public class AToBActivity extends FragmentContainerActivity implements MarkerMapFragment.MarkerMapListener, RoutingFragment.RoutingListener, MapListenerHost.MapListener {
    private ClearableEditText startInput;
    private ClearableEditText endInput;
    private LinearLayout inputLayout;
    private RelativeLayout descriptionLayout;
    private ListButton startNavigationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InflatedView v = inflateView(R.layout.atob_activity);

        startInput = (ClearableEditText) v.findView(R.id.atob_start_input);
        // The tag is what the clear callback hands back to pick start or end; setWaypoint,
        // clearWaypoint and assignWaypoint treat any tag other than "A" as the end point.
        startInput.setTag("A");
        startInput.setInlineText(R.string.A);

        endInput = (ClearableEditText) v.findView(R.id.atob_end_input);
        endInput.setTag("B");
        endInput.setInlineText(R.string.B);

        inputLayout = (LinearLayout) v.findView(R.id.atob_input_layout);
        descriptionLayout = (RelativeLayout) v.findView(R.id.atob_description_layout);
        startNavigationButton = (ListButton) v.findView(R.id.atob_start_navigation_button);
        startNavigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AToBActivity.this, RouteGuidanceActivity.class);
                // The route is read at click time. The button is only visible after
                // setNavigationMode saw a presented route with guidance enabled.
                RouteSummary route = getRoutingFragment().getRouteData();
                Bundle input = RouteInput.fromRouteData(route);
                intent.putExtra("guidanceinput", input);
                startActivity(intent);
            }
        });

        // Fragments are created only on first creation; after recreation the fragment manager
        // re-attaches them, and adding them again would duplicate them.
        if(savedInstanceState == null) {
            // The launching intent must carry "activity_data", because its activity's category is
            // read below for the map arguments.
            ActivitySelection activityData = getIntent().getParcelableExtra("activity_data");
            TourState tourState = new TourState(activityData, Services.getGroupPreferences());

            Bundle routingArgs = new Bundle();
            routingArgs.putParcelable("routing_bundle", RouteSnapshot.fromTourState(tourState));

            RoutingFragment routingFragment = new RoutingFragment();
            routingFragment.setArguments(routingArgs);

            showFragment(routingFragment);

            MapFragment mapFragment = new MapFragment();

            Bundle mapArgs = new Bundle();
            mapArgs.putParcelable("category", activityData.getActivity().getCategory());
            mapFragment.setArguments(mapArgs);

            // getMapFragment finds this fragment by the "atobmap" tag, while the routing fragment
            // is found by class.
            getSupportFragmentManager().beginTransaction().add(R.id.atob_mapfragmentcontainer, mapFragment, "atobmap").commit();
        }

        ClearableEditText.ClearableEditTextListener textListener = new ClearableEditText.ClearableEditTextListener() {
            @Override
            public void onClear(IBinder editors, String tag) {
                hideKeyboard(editors);
                assignWaypoint(tag, null);
            }

            @Override
            public void onSubmit(IBinder editors, String startString, String endString) {
                // Both raw texts go to the routing fragment together, so submitting from either
                // field plans with both current values.
                hideKeyboard(editors);
                getRoutingFragment().routeBetween(startString, endString);
            }

            @Override
            public void onTextChanged2() {

            }
        };

        startInput.setListener(textListener);
        endInput.setListener(textListener);

        setToolbarTitle(IntentHeaderHelper.headerTextOrResource(this,R.string.A_nach_B));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Syncs the map's loading flag with whether the routing fragment currently shows a route;
        // this needs the routing fragment to be present by the time the activity resumes.
        setMapMode(getRoutingFragment().isRouteVisible());
    }

    @Override
    public void showWaypoints(MapMarker[] waypoints) {
        // Index 0 is the start and index 1 the end, so the array needs at least two slots. Null
        // entries are skipped, so {start, null} gives one marker and fills only the start field.
        ArrayList<MarkerOptions> markers = new ArrayList<>();
        for (int i = 0; i < waypoints.length; i++) {
            if (waypoints[i] != null) {
                markers.add(waypoints[i].toMarkerOptions());
            }
        }

        getMapFragment().showMarkers(markers);

        // A field is overwritten only for a point that is present; a null entry leaves what the
        // user typed.
        if (waypoints[0] != null) {
            hideKeyboard(startInput.getWindowToken());
            startInput.setText(waypoints[0].getDisplayName(this));
        }

        if (waypoints[1] != null) {
            hideKeyboard(endInput.getWindowToken());
            endInput.setText(waypoints[1].getDisplayName(this));
        }
    }

    @Override
    public void showTour(RouteSummary summary) {
        // A null summary means no route: the description is shown, the guidance button is hidden,
        // and the null is passed on to the map.
        setNavigationMode(summary != null);
        getMapFragment().showRouteSummary(summary);
    }

    @Override
    public void resetRoute() {
        getRoutingFragment().clearRoute();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            hideActionBar();
            inputLayout.setVisibility(View.GONE);
        } else {
            showActionBar();
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSearching(boolean isSearching) {
        if (isSearching) {
            hideActionBar();
            inputLayout.setVisibility(View.GONE);
        } else {
            MarkerMapFragment markerMap = getMarkerMapFragment();
            if (markerMap != null && markerMap.hasMarkers()) {
                markerMap.refreshMarkers();
            } else {
                showActionBar();
                inputLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetailsClosed() {
    }

    @Override
    public void addWaypoint(Waypoint poi) {
        getRoutingFragment().addWaypoint(poi);
    }

    @Override
    public void setWaypoint(Waypoint poi, String tag) {
        // Only "A" selects the start; every other tag, including "B", sets the end point. A null
        // tag would throw here.
        if (tag.equals("A")) {
            getRoutingFragment().setStartPoint(poi);
        } else {
            getRoutingFragment().setEndPoint(poi);
        }
    }

    @Override
    public void clearWaypoint(String tag) {
        // The route display is reset first, which hides the guidance button, before the field text
        // and the routing point are cleared.
        showTour(null);
        if (tag.equals("A")) {
            startInput.clearText();
            getRoutingFragment().setStartPoint(null);
        } else {
            endInput.clearText();
            getRoutingFragment().setEndPoint(null);
        }
    }

    @Override
    public void setMapMode(boolean isVisible) {
        // Guarded because the "atobmap" lookup can return null.
        if (getMapFragment() != null) {
            getMapFragment().setLoading(isVisible);
        }
    }

    @Override
    public void showPoi(TourOrPoi poi) {
        MapFragment map = getMapFragment();
        if (map != null) {
            map.showPoi(poi);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        state.putString("waypoint_name_a", startInput.getText());
        state.putString("waypoint_name_b", endInput.getText());

        // Navigation mode is not stored on its own; it is derived from whether the guidance button
        // is visible.
        state.putBoolean("is_in_navigation_mode", startNavigationButton.getVisibility() == View.VISIBLE);

        super.onSaveInstanceState(state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // This runs after onCreate has bound the fields, so they can be filled from the saved
        // texts.
        super.onRestoreInstanceState(state);

        startInput.setText(state.getString("waypoint_name_a"));
        endInput.setText(state.getString("waypoint_name_b"));
        // setNavigationMode checks the route-guide setting again, so a saved true still keeps the
        // button hidden when guidance is disabled.
        setNavigationMode(state.getBoolean("is_in_navigation_mode"));
    }

    /**
     * Uses the same tag rule as setWaypoint. The clear callback calls it with a null point to
     * remove that end.
     */
    private void assignWaypoint(String tag, Waypoint point) {
        if (tag.equals("A")) {
            getRoutingFragment().setStartPoint(point);
        } else {
            getRoutingFragment().setEndPoint(point);
        }
    }

    private void setNavigationMode(boolean isPresentingRoute) {
        // Both a presented route and the route-guide feature are needed; either one missing shows
        // the description instead.
        if (isPresentingRoute && AppSettings.hasRouteGuide()) {
            descriptionLayout.setVisibility(View.GONE);
            startNavigationButton.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            startNavigationButton.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private MapFragment getMapFragment() {
        return (MapFragment)getSupportFragmentManager().findFragmentByTag("atobmap");
    }

    private MarkerMapFragment getMarkerMapFragment() {
        return (MarkerMapFragment)getSupportFragmentManager().findFragmentByTag("markermap");
    }

    /**
     * This is the fragment shown through showFragment, found by class rather than by tag.
     */
    private RoutingFragment getRoutingFragment() { return getFragmentByClass(RoutingFragment.class); }
}
