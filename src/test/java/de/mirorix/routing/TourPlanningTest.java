package de.mirorix.routing;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.views.FloatingLabelLayout;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.activity.ActivityTreeFactory;
import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.api.BasketManager;
import de.mirorix.format.FormatterFactory;
import de.mirorix.fragments.MapFragment;
import de.mirorix.helpers.SessionManager;
import de.mirorix.links.UriNavigator;
import de.mirorix.model.TourState;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.stubserver.ContentStubServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tour planner as menu://tourPlanner opens it: two waypoints are added from the waypoint list
 * by address search, the route between them is calculated by the routing engine's stand-in (along
 * its way graph), the planner shows its distance and, from its map entry, the route on a map with
 * its distance and duration, and saving puts the tour into the user's planned
 * routes; the loading message of each step is gone when it ends.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TourPlanningTest {

	private static ContentStubServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	/** The planner's background tasks and their results on the main looper. */
	private static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GoogleMap mapOf(MapFragment mapFragment) {
		SupportMapFragment surface = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		final GoogleMap[] ready = new GoogleMap[1];
		surface.getMapAsync(googleMap -> ready[0] = googleMap);
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}

	/** The list's add entry, then the place search by name (one place holds it). */
	private static void addWaypoint(TourPlanningTabActivity planner, String name, BooleanSupplier added) {
		shadowOf(planner).clickMenuItem(R.id.add_menu_item);
		shadowOf(Looper.getMainLooper()).idle();
		pickPlace(planner, name, added);
	}

	/** The place search of the shown picker, by name (one place holds it). */
	private static void pickPlace(TourPlanningTabActivity planner, String name, BooleanSupplier added) {
		EditText search = planner.findViewById(R.id.location_selection_location_edit);
		search.setText(name);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(added);
	}

	@Test
	public void routeBetweenTwoWaypointsShowsItsDistanceAndIsSavedToMyRoutes() {
		Application app = RuntimeEnvironment.getApplication();
		Intent open = UriNavigator.buildIntent(app, "menu://tourPlanner", "Tourenplaner");
		assertEquals(TourPlanningTabActivity.class.getName(), open.getComponent().getClassName());
		TourState tour = open.getParcelableExtra("tour");
		TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, open).setup().get();

		// two waypoints added from the waypoint list, each found by its name
		RoutePlan plan = tour.getRouteInstance();
		planner.findViewById(R.id.fragment_tourplanning_main_open_waypoints).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		addWaypoint(planner, "Latschenkopfhütte", () -> plan.getWaypointCount() == 1);
		addWaypoint(planner, "Aussichtskanzel", () -> plan.getWaypointCount() == 2);
		planner.getSupportFragmentManager().popBackStack();
		shadowOf(Looper.getMainLooper()).idle();
		((FloatingLabelLayout) planner.findViewById(R.id.fragment_tourplanning_main_title_edit)).getEditText().setText("Zur Alm");

		// the first save calculates the missing leg; the map entry shows its distance when it is back
		TextView mapEntry = planner.findViewById(R.id.fragment_tourplanning_main_open_map);
		shadowOf(planner).clickMenuItem(R.id.save_menu_item);
		idleUntil(() -> plan.getLegCount() > 0 && FormatterFactory.getInstance(planner).getRouteFormatter()
				.formatMapLabel(new RouteSummary(plan)).equals(mapEntry.getText().toString()));
		RouteSummary summary = new RouteSummary(plan);
		assertTrue(summary.getTotalDistance() > 0);
		assertTrue(summary.getTotalCost() > 0);
		assertEquals(FormatterFactory.getInstance(planner).getRouteFormatter().formatMapLabel(summary), mapEntry.getText().toString());

		// the map entry shows the planned route on the map, with its distance and duration
		mapEntry.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MapFragment map = planner.getFragmentByClass(MapFragment.class);
		idleUntil(() -> !mapOf(map).getPolylines().isEmpty());
		assertEquals(SessionManager.parseLatLngs(summary.getDescription()), mapOf(map).getPolylines().get(0).getPoints());
		de.mirorix.maps.RouteSummary shown = new de.mirorix.maps.RouteSummary(summary);
		TextView summaryView = planner.findViewById(R.id.map_fragment_route_summary);
		assertEquals(View.VISIBLE, summaryView.getVisibility());
		assertTrue(summaryView.getText().toString().contains(FormatterFactory.getInstance(planner).getRouteFormatter().formatLegDuration(shown)));
		planner.getSupportFragmentManager().popBackStack();
		shadowOf(Looper.getMainLooper()).idle();

		// the second one saves the tour
		shadowOf(planner).clickMenuItem(R.id.save_menu_item);
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(planner.getString(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_), ShadowToast.getTextOfLatestToast());
		boolean saved = false;
		for (TourOrPoi item : BasketManager.getRepository(app).getBasketItems(BasketType.MYROUTES.getId())) {
			saved |= "Zur Alm".equals(item.getTitle());
		}
		assertTrue(saved);
		// the worker's loading message went with its task
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading == null || !loading.isShowing());
	}

	@Test
	public void theActivityButtonOffersThePlatformsActivities() {
		Application app = RuntimeEnvironment.getApplication();
		Intent open = UriNavigator.buildIntent(app, "menu://tourPlanner", "Tourenplaner");
		TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, open).setup().get();

		// the routing category tree's activities, matched to the platform's sports by their icons
		assertEquals(4, ((TourState) open.getParcelableExtra("tour")).getProfile().getItemCount());
		assertEquals(View.VISIBLE, planner.findViewById(R.id.fragment_tourplanning_main_activity).getVisibility());
	}

	@Test
	public void aWaypointChosenBeforeTheScreenTurnsIsTheOneReplaced() {
		Intent open = UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://tourPlanner", "Tourenplaner");
		RoutePlan plan = ((TourState) open.getParcelableExtra("tour")).getRouteInstance();
		ActivityController<TourPlanningTabActivity> controller = Robolectric.buildActivity(TourPlanningTabActivity.class, open).setup();
		TourPlanningTabActivity planner = controller.get();
		planner.findViewById(R.id.fragment_tourplanning_main_open_waypoints).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		addWaypoint(planner, "Latschenkopfhütte", () -> plan.getWaypointCount() == 1);
		addWaypoint(planner, "Aussichtskanzel", () -> plan.getWaypointCount() == 2);
		GeocodedPoint first = plan.getWaypoint(0);

		// the second waypoint is chosen, the screen turns while the picker shows, then a place is picked
		ListView list = planner.findViewById(R.id.fragment_tourplanning_waylist_listview);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		shadowOf(Looper.getMainLooper()).idle();
		planner = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		pickPlace(planner, "Hoher Fels", () -> plan.getWaypoint(1).getName().contains("Hoher Fels"));

		assertEquals(2, plan.getWaypointCount());
		assertSame(first, plan.getWaypoint(0));
		assertTrue(plan.getWaypoint(1).getName().contains("Hoher Fels"));
	}

	@Test
	public void aWaypointDroppedOnTheTrashCanIsDeleted() {
		Intent open = UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://tourPlanner", "Tourenplaner");
		RoutePlan plan = ((TourState) open.getParcelableExtra("tour")).getRouteInstance();
		TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, open).setup().get();
		planner.findViewById(R.id.fragment_tourplanning_main_open_waypoints).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		addWaypoint(planner, "Latschenkopfhütte", () -> plan.getWaypointCount() == 1);

		// the row's drag indicator is dragged onto the trash can at the foot of the list
		ListView list = planner.findViewById(R.id.fragment_tourplanning_waylist_listview);
		View indicator = list.getChildAt(0).findViewById(R.id.dndItem_dragIndicator);
		View trashCan = planner.findViewById(R.id.fragment_tourplanning_waylist_trashcan);
		int[] from = new int[2];
		indicator.getLocationInWindow(from);
		touch(planner, MotionEvent.ACTION_DOWN, from[0] + indicator.getWidth() / 2, from[1] + indicator.getHeight() / 2);
		int[] to = new int[2];
		trashCan.getLocationInWindow(to);
		touch(planner, MotionEvent.ACTION_MOVE, to[0] + trashCan.getWidth() / 2, to[1] + trashCan.getHeight() / 2);
		touch(planner, MotionEvent.ACTION_UP, to[0] + trashCan.getWidth() / 2, to[1] + trashCan.getHeight() / 2);

		assertEquals(0, plan.getWaypointCount());
	}

	private static void touch(TourPlanningTabActivity planner, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		planner.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theActivityMenuReturnsTheChosenActivity() {
		Application app = RuntimeEnvironment.getApplication();
		TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, UriNavigator.buildIntent(app, "menu://tourPlanner", "Tourenplaner")).setup().get();
		// as the main tab's activity button asks for it, with the whole activity tree
		planner.showPoi(ActivityTreeFactory.buildActivityTree());
		GroupedMenuActivity choice = Robolectric.buildActivity(GroupedMenuActivity.class, shadowOf(planner).getNextStartedActivityForResult().intent).setup().get();

		ArrayList<View> cycling = new ArrayList<View>();
		choice.getWindow().getDecorView().findViewsWithText(cycling, planner.getString(R.string.Radfahren), View.FIND_VIEWS_WITH_TEXT);
		cycling.get(0).performClick();
		// the screen closes once the button's ripple has played
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(choice.isFinishing());
		MenuTree chosen = shadowOf(choice).getResultIntent().getParcelableExtra("menu_tree");
		assertEquals("5103", chosen.getPath());
	}
}
