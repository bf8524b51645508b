package de.mirorix.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zendelix.eggental.R;

import de.mirorix.activities.AvalancheReportActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.stubserver.ContentStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home menu's "Lawinenlage" opens the avalanche report, loaded from the content server's
 * stand-in: its regions in the list tabs (AvalancheListFragment) and on the map tab
 * (AvalancheMapFragment).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AvalancheFragmentsTest {

	private ContentStubServer server;

	@Before
	public void startStandIn() throws Exception {
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
		// the report loads in a background task; here it runs when started
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// Runs the task's work at once on the thread that starts it, so no background
				// thread is left to wait for.
				command.run();
			}
		});
	}

	@After
	public void stopStandIn() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		server.stop();
	}

	private static AvalancheReportActivity openFromTheMenu() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// visit is handed the menu's report item, just as a tap on the home menu would do.
		home.visit(AppSettings.getNavigationItems().findChildByUri("menu://avalancheReportList"));
		shadowOf(Looper.getMainLooper()).idle();
		// The report activity is not started by Robolectric, so it is built from the captured
		// intent.
		Intent started = shadowOf(home).getNextStartedActivity();

		AvalancheReportActivity activity = Robolectric.buildActivity(AvalancheReportActivity.class, started).setup().get();
		// Idling delivers the loaded report to the tab fragments before the tests read them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void theMenuEntryListsTheReportsRegionsWithTheirDangerLevels() throws InterruptedException {
		AvalancheReportActivity activity = openFromTheMenu();

		// The list fragment's root view holds the RecyclerView as its first child.
		RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findFragment("list_alphabet").getView()).getChildAt(0);
		list.measure(0, 0);
		// Without a measure and layout pass the RecyclerView creates no rows, and getChildAt(0)
		// would be null.
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getItemCount());
		TextView title = list.getChildAt(0).findViewById(R.id.list_item_title);
		assertEquals("Eggental und Latemar", title.getText().toString());
		// the row's image: the warning triangle the loader rendered for the region's danger levels
		// (low 1, high 2 in the stand-in's report; 50 px = 1.25 marker icons)
		ImageView image = list.getChildAt(0).findViewById(R.id.list_item_image);
		// Waits up to 300 rounds of 10 ms for the image loader to set the drawable.
		for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<Bitmap> triangle = MemoryCacheUtils.findCachedBitmapsForImageUri("avalancheTriangle://50/50/1/2", ImageLoader.getInstance().getMemoryCache());
		// Same instance, not just equal: the row shows the very bitmap the loader keeps in its
		// memory cache under that URI.
		assertSame(triangle.get(0), ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void eachListTabListsTheRegionsWhenShownFirstOrAgain() {
		AvalancheReportActivity activity = openFromTheMenu();
		activity.selectTab("list_distance");
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup distance = (android.view.ViewGroup) activity.findFragment("list_distance").getView();
		// The distance tab lists the one region even though the report was loaded while the
		// alphabet tab was shown.
		assertEquals(1, ((RecyclerView) distance.getChildAt(0)).getAdapter().getItemCount());
		// the progress is gone
		assertEquals(android.view.View.GONE, distance.getChildAt(1).getVisibility());

		activity.selectTab("list_alphabet");
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup alphabet = (android.view.ViewGroup) activity.findFragment("list_alphabet").getView();
		// Switching back to the first tab still shows the region, so a tab that is shown again is
		// filled anew.
		assertEquals(1, ((RecyclerView) alphabet.getChildAt(0)).getAdapter().getItemCount());
	}

	@Test
	public void theMapTabShowsEachRegionWithItsAreaWhenShownFirstOrAgain() {
		AvalancheReportActivity activity = openFromTheMenu();
		activity.selectTab("map");
		shadowOf(Looper.getMainLooper()).idle();
		// back to a list and to the map again: the map tab's view is built anew
		activity.selectTab("list_alphabet");
		shadowOf(Looper.getMainLooper()).idle();
		activity.selectTab("map");
		shadowOf(Looper.getMainLooper()).idle();

		Fragment map = activity.findFragment("map");
		SupportMapFragment surface = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		// A one-element array lets the callback hand the map back out of the anonymous class.
		final GoogleMap[] ready = new GoogleMap[1];
		surface.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		// Idling the looper delivers onMapReady; without it, ready[0] would still be null.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ready[0].getPolygons().size());
		// One region gives one polygon for its area and one marker, and the marker is titled with
		// the region's name.
		assertEquals(1, ready[0].getMarkers().size());
		assertEquals("Eggental und Latemar", ready[0].getMarkers().get(0).getTitle());
	}
}
