/*
 * Drives the A-to-B screen end to end against a ContentStubServer that is started once for the
 * class and stopped after the last test. Each test builds the screen through open, gets the map
 * through mapOf and waits for background work with idleUntil, which alternates idling the main
 * looper with short sleeps. chooseFirstAddress uses lastFragment to find the newest fragment,
 * which must be the address dialog, and clicks its first row.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.geocoding.GeocodedPoint;
import com.zendelix.location.Waypoint;

import de.mirorix.activity.Activity2;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.fragments.RoutingFragment;
import de.mirorix.helpers.SessionManager;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routeguidance.RouteGuidanceActivity;
import de.mirorix.routeguidance.RouteGuidanceTest;
import de.mirorix.routeguidance.RouteInput;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.ToolsMenu;
import de.mirorix.views.ClearableEditText;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A-to-B from typed addresses: the Nominatim stand-in's answers are chosen in the search dialog,
 * the routing engine's stand-in routes between them and the map shows both points and the route;
 * typed coordinates give their point; opened from the Tools menu, a route offers "Navigation
 * starten" with its crossings and is guided to its target.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
// the guidance's clocks are the shadowed one, as in RouteGuidanceTest
@Config(instrumentedPackages = {"de.mirorix.location", "de.mirorix.tracking", "de.mirorix.helpers", "de.mirorix.routeguidance"})
public class AToBRoutingTest {

	// Static because the @BeforeClass and @AfterClass methods that start and stop it are static;
	// one server serves every test of the class.
	private static ContentStubServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Set up before any test runs; each address search and route request in these tests goes
		// out while it is up.
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	// Builds the screen for a hiking selection in the same way as AToBActivityTest, then idles the
	// main looper once so that work posted during setup has run before a test looks up fragments
	// or views.
	private static AToBActivity open() {
		Activity2 hiking = new Activity2("5143", R.string.Wandern, "hiking", new SpeedDefinition(1.0f, 10.0f, 4.0f));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AToBActivity.class);
		intent.putExtra("activity_data", new ActivitySelection(null, hiking));
		AToBActivity activity = Robolectric.buildActivity(AToBActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void typedAddressesAreFoundAndRoutedBetween() {
		AToBActivity activity = open();
		GoogleMap map = mapOf(activity.getSupportFragmentManager().findFragmentByTag("atobmap"));
		ClearableEditText startInput = activity.findViewById(R.id.atob_start_input);
		ClearableEditText endInput = activity.findViewById(R.id.atob_end_input);
		// setText only fills the fields. The search runs when the editor action below is sent to
		// the EditText inside each field.
		startInput.setText("Weideralm");
		endInput.setText("Lärchensee");

		// the keyboard's search action on each field
		((EditText) startInput.findViewById(R.id.clearable_edittext_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The dialog appears only after the background search returns; chooseFirstAddress waits
		// for it.
		chooseFirstAddress(activity);
		// Point A must have its marker before B's search starts, so that each search finds its own
		// dialog as the newest fragment.
		idleUntil(() -> map.getMarkers().size() == 1);
		((EditText) endInput.findViewById(R.id.clearable_edittext_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		chooseFirstAddress(activity);
		// The route request starts once both points exist; getRouteData stays null until its
		// answer has arrived.
		RoutingFragment routing = activity.getFragmentByClass(RoutingFragment.class);
		idleUntil(() -> routing.getRouteData() != null);

		RouteSummary route = routing.getRouteData();
		assertTrue(route.getLegDistance() > 0);
		assertTrue(route.getLegDuration() > 0);
		// One marker each for A and B, and one polyline for the route.
		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());
		// the route's line runs through the route's geometry (MapOverlayManager's route options)
		assertEquals(SessionManager.parseLatLngs(route.getDescription()), map.getPolylines().get(0).getPoints());
		// contains, not equals: the field shows the chosen address, which holds the typed words
		// and may carry more.
		assertTrue(startInput.getText().contains("Weideralm"));
		assertTrue(endInput.getText().contains("Lärchensee"));
	}

	/** Coordinates typed as "lat, lon", "lat,lon" or with decimal commas give the one point. */
	@Test
	public void typedCoordinatesGiveTheirPoint() {
		AToBActivity activity = open();
		GoogleMap map = mapOf(activity.getSupportFragmentManager().findFragmentByTag("atobmap"));
		ClearableEditText startInput = activity.findViewById(R.id.atob_start_input);
		// The third form uses decimal commas with a space between the two numbers, so it must read
		// as 47.5 and 10.2.
		String[] typed = {"46.3832, 11.5271", "46.3832,11.5271", "47,5 10,2"};
		LatLng[] points = {new LatLng(46.3832, 11.5271), new LatLng(46.3832, 11.5271), new LatLng(47.5, 10.2)};
		for (int i = 0; i < typed.length; i++) {
			// Clearing A first removes the previous pass's marker, so the wait below sees only the
			// new one. On the first pass, A is not yet set.
			activity.clearWaypoint("A");
			startInput.setText(typed[i]);
			((EditText) startInput.findViewById(R.id.clearable_edittext_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// If the marker never appears, idleUntil returns without failing, and get(0) below
			// then throws.
			idleUntil(() -> map.getMarkers().size() == 1);
			// The typed text is the assertion message, naming the input that failed. LatLng
			// equality compares the values exactly, so the parse must give 46.3832 with no
			// rounding.
			assertEquals(typed[i], points[i], map.getMarkers().get(0).getPosition());
		}
	}

	@Test
	public void aRouteFromTheToolsMenuEntryOffersTheGuidance() throws Exception {
		// The intent the "tourPlannerAToB" menu entry would start.
		Intent opened = ToolsMenu.open("menu://tourPlannerAToB");
		// When the entry leads straight to AToBActivity, the submenu step is skipped.
		if (!AToBActivity.class.getName().equals(opened.getComponent().getClassName())) {
			// more than one activity: the first one is chosen
			SubmenuNavigationActivity activities = Robolectric.buildActivity(SubmenuNavigationActivity.class, opened).setup().get();
			((GridLayout) activities.findViewById(R.id.navigation_vertical_grid)).getChildAt(0).performClick();
			// Returns the intent that the click in the submenu started.
			opened = ToolsMenu.awaitStartedActivity(activities);
		}
		// Built from the intent the menu produced, so the screen sees the extras that intent
		// carries.
		AToBActivity activity = Robolectric.buildActivity(AToBActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A and B picked on the map: the Latschenkopfhütte and the Lärchensee
		activity.setWaypoint(new Waypoint(GeocodedPoint.createManual(46.4160, 11.5689)), "A");
		// B lies a short way from A. With both points set, the route request starts without any
		// typed search.
		activity.setWaypoint(new Waypoint(GeocodedPoint.createManual(46.4099, 11.5761)), "B");
		RoutingFragment routing = activity.getFragmentByClass(RoutingFragment.class);
		idleUntil(() -> routing.getRouteData() != null);

		View start = activity.findViewById(R.id.atob_start_navigation_button);
		// isShown is true only if the button and all of its ancestors are visible.
		assertTrue(start.isShown());
		start.performClick();
		// getNextStartedActivity takes this intent off Robolectric's list of started activities.
		Intent guidance = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteGuidanceActivity.class.getName(), guidance.getComponent().getClassName());
		// the guidance gets the route's crossings, where it announces the turns, and the target at its end
		assertFalse(RouteInput.fromBundle(guidance.getBundleExtra("guidanceinput")).getCrossings().isEmpty());
		// spokenAtTheEnd plays the guidance through to its end and returns the last announcement.
		assertEquals("Jetzt Ziel erreicht", RouteGuidanceTest.spokenAtTheEnd(guidance));
	}

	/** Several places hold the text: the user picks the first one the search dialog offers. */
	private static void chooseFirstAddress(AToBActivity activity) {
		// The search result arrives in the background, and then an AlertDialogFragment is added;
		// the wait ends once that fragment is the newest.
		idleUntil(() -> lastFragment(activity) instanceof AlertDialogFragment);
		AlertDialog dialog = (AlertDialog) ((AlertDialogFragment) lastFragment(activity)).getDialog();
		ListView items = dialog.getListView();
		// performItemClick is given a row view built by the adapter for position 0, with position
		// 0 and id 0.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment lastFragment(AToBActivity activity) {
		java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// The last entry of getFragments is taken as the newest. With no fragments, the index is
		// -1 and get throws.
		return fragments.get(fragments.size() - 1);
	}

	/** The address searches and the route request run in the background. */
	private static void idleUntil(BooleanSupplier done) {
		// At most 300 rounds of roughly 10 ms, about three seconds plus the idling time. When done
		// never holds, the method returns without failing, and the caller's next assertion reports
		// the failure.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt also ends the wait early without failing.
				return;
			}
		}
	}

	// Works as AToBActivityTest.mapOf does: the callback fills the array while the looper is
	// idled, and null is returned if the callback has not run by then.
	private static GoogleMap mapOf(Fragment mapFragment) {
		SupportMapFragment surface = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		final GoogleMap[] ready = new GoogleMap[1];
		surface.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}
}
