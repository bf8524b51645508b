package de.mirorix.routing;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.FloatingLabelLayout;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.api.BasketManager;
import de.mirorix.format.FormatterFactory;
import de.mirorix.links.UriNavigator;
import de.mirorix.model.TourState;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.stubserver.ContentStubServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tour planner as menu://tourPlanner opens it: a route between two waypoints is calculated by
 * the routing engine's stand-in, the planner shows its distance, and saving puts the tour into
 * the user's planned routes.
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

	@Test
	public void routeBetweenTwoWaypointsShowsItsDistanceAndIsSavedToMyRoutes() {
		Application app = RuntimeEnvironment.getApplication();
		Intent open = UriNavigator.buildIntent(app, "menu://tourPlanner", "Tourenplaner");
		assertEquals(TourPlanningTabActivity.class.getName(), open.getComponent().getClassName());
		TourState tour = open.getParcelableExtra("tour");
		TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, open).setup().get();

		// two waypoints as the planner's map sets them
		RoutePlan plan = tour.getRouteInstance();
		plan.appendWaypoint(GeocodedPoint.createManual(46.4100, 11.5800));
		plan.appendWaypoint(GeocodedPoint.createManual(46.4200, 11.5900));
		((FloatingLabelLayout) planner.findViewById(R.id.fragment_tourplanning_main_title_edit)).getEditText().setText("Zur Alm");

		// the first save calculates the missing leg
		shadowOf(planner).clickMenuItem(R.id.save_menu_item);
		idleUntil(() -> plan.getLegCount() > 0);
		float[] straight = new float[1];
		Location.distanceBetween(46.41, 11.58, 46.42, 11.59, straight);
		RouteSummary summary = new RouteSummary(plan);
		assertEquals(straight[0], summary.getTotalDistance(), straight[0] * 0.05);
		assertTrue(summary.getTotalCost() > 0);
		TextView mapEntry = planner.findViewById(R.id.fragment_tourplanning_main_open_map);
		assertEquals(FormatterFactory.getInstance(planner).getRouteFormatter().formatMapLabel(summary), mapEntry.getText().toString());

		// the second one saves the tour
		shadowOf(planner).clickMenuItem(R.id.save_menu_item);
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(planner.getString(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_), ShadowToast.getTextOfLatestToast());
		boolean saved = false;
		for (TourOrPoi item : BasketManager.getRepository(app).getBasketItems(BasketType.MYROUTES.getId())) {
			saved |= "Zur Alm".equals(item.getTitle());
		}
		assertTrue(saved);
	}
}
