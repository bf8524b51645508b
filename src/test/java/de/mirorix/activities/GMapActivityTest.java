package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.api.CategoryUpdateService;
import de.mirorix.api.ContentManager;
import de.mirorix.images.MarkerIcons;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.maps.LayerGroup;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.stubserver.ContentStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conscrypt mode is switched off, so Robolectric keeps the JVM's own security provider instead of
 * installing Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GMapActivityTest {

	/**
	 * Runs before every test. Paused-looper AsyncTasks normally go to a background executor; this
	 * override runs each one synchronously on the thread that starts it, so an idle of the main
	 * looper afterwards sees its result.
	 */
	@Before
	public void runTasksAtOnce() {
		// the clustering and the list's load run in background tasks; here they run when started
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/**
	 * Clears the executor override after every test so that later tests do not inherit synchronous
	 * tasks.
	 */
	@After
	public void restoreTasks() {
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void opensWithTheNamedLayersAtTheGivenCamera() {
		// the extras as MapMenuHandler ("WinterWithSkiresorts") and MapDownloadTask write them
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMapActivity.class);
		// Layer names are passed as enum names, so they must match MapLayer constants exactly.
		intent.putExtra("map_layer_names", new String[] {MapLayer.ZENDELIX_WINTER.name(), MapLayer.OA_SKIRESORTS_LAYER.name()});
		intent.putExtra("map_camera_position", CameraPosition.builder().target(new LatLng(46.41, 11.58)).zoom(12).build());

		// Selecting a layer of the same group beforehand lets the test show that opening with
		// named layers deselects layers that are not in the list.
		MapManager.getInstance().findGroup(MapLayer.ZENDELIX_WINTER).findChild(MapLayer.OA_GRADIENT_DEGREES_LAYER).setSelected(true);

		GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, intent).setup().get();
		// setup() leaves part of the map's work queued on the main looper; idling runs it before
		// the layer and camera checks.
		shadowOf(Looper.getMainLooper()).idle();

		LayerGroup group = MapManager.getInstance().getLayerGroup();
		assertEquals(MapLayer.ZENDELIX_WINTER, group.getId());
		assertTrue(group.findChild(MapLayer.OA_SKIRESORTS_LAYER).isSelected());
		// a layer of the group selected before but not named is deselected
		assertFalse(group.findChild(MapLayer.OA_GRADIENT_DEGREES_LAYER).isSelected());

		GoogleMap map = mapOf(activity);
		assertEquals(46.41, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(12f, map.getCameraPosition().zoom, 1e-3);
		// the group's base map and the skiresort layer are drawn as tile overlays
		assertEquals(2, map.getTileOverlays().size());
	}

	@Test
	public void theMenusMapShowsAMarkerPerObjectAndItsInfoWindowOpensTheObject() throws IOException {
		// The intent is taken from the main screen's own navigation, so the test uses exactly the
		// extras that the menu entry builds.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.visit(AppSettings.getNavigationItems().findChildByUri("menu://map"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(GMapActivity.class.getName(), started.getComponent().getClassName());

		// two objects of the map's content categories, far enough apart not to be merged
		cacheCategory("201", "[{\"id\":\"2001\",\"type\":\"poi\",\"title\":\"See\",\"latitude\":46.43,\"longitude\":11.50}]");
		// Both objects lie at latitude 46.43 and differ by 0.08 degrees of longitude, about 6 km
		// at that latitude (0.08 × 111.3 km × cos 46.43° ≈ 6.1 km).
		cacheCategory("301", "[{\"id\":\"3001\",\"type\":\"hut\",\"title\":\"Huette\",\"latitude\":46.43,\"longitude\":11.58}]");

		// The files are written before the activity is built, so its load finds the categories
		// already on the device.
		GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GoogleMap map = mapOf(activity);
		assertEquals(2, map.getMarkers().size());

		// The test does not fix the order of the map's markers, so the hut is picked by its title.
		Marker hut = map.getMarkers().get(0).getTitle().equals("Huette") ? map.getMarkers().get(0) : map.getMarkers().get(1);
		View surface = surfaceOf(activity).getView();
		android.graphics.Point at = map.getProjection().toScreenLocation(hut.getPosition());
		// The first tap, at the marker's screen point taken from the map's projection, opens its
		// info window.
		tap(surface, at.x, at.y);
		// the info window stands above the marker (the map centred on it)
		at = map.getProjection().toScreenLocation(hut.getPosition());
		// 50 density-independent pixels are converted by the display density, so at density 2 the
		// tap lands 100 pixels above the marker. The marker's position is projected again because
		// the first tap moved the map.
		tap(surface, at.x, at.y - 50 * surface.getResources().getDisplayMetrics().density);
		shadowOf(Looper.getMainLooper()).idle();

		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
		// The details intent carries the tapped object as a Parcelable under "ooi"; its id 3001 is
		// the hut's id from category 301.
		assertEquals("3001", ((Ooi) details.getParcelableExtra("ooi")).getId());
	}

	@Test
	public void onAFreshStartTheMenusMapLoadsTheObjectsOfItsCategories() throws Exception {
		ContentStubServer server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
		// Clearing both static instance fields makes the next use build new ContentManager and
		// ApiClient objects, as on a fresh start, so nothing held by an earlier test is reused.
		ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
		try {
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			home.visit(AppSettings.getNavigationItems().findChildByUri("menu://map"));
			shadowOf(Looper.getMainLooper()).idle();
			GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			// the updates the map started, one per tree holding its categories (sights, huts)
			for (Intent update; (update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				// Robolectric only records started services. Each CategoryUpdateService intent is
				// run here synchronously through handleIntent, and any other started service is
				// drained from the queue and skipped.
				if (CategoryUpdateService.class.getName().equals(update.getComponent().getClassName())) {
					Robolectric.buildIntentService(CategoryUpdateService.class, update).create().handleIntent();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();

			// the objects of the map's categories (201, 202, 301, 302), the ones of the huts' tree too
			List<String> ids = new ArrayList<String>();
			for (TourOrPoi object : activity.getObjectContainer().getElements()) {
				ids.add(object.getId());
			}
			// Sorting makes the comparison independent of the container's order.
			Collections.sort(ids);
			assertEquals(Arrays.asList("2001", "2002", "3001", "3002"), ids);
			// at the opening view the three near ones share a marker, the alpine pasture has its own
			List<String> titles = new ArrayList<String>();
			for (Marker marker : mapOf(activity).getMarkers()) {
				titles.add(marker.getTitle());
			}
			assertTrue(titles.contains("Weideralm"));
			// Two markers in all: the cluster of the three near objects and the pasture's own
			// marker.
			assertEquals(2, titles.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aCategoryIconDownloadingInTheBackgroundHoldsUpNoOtherMarkerIcon() throws Exception {
		ContentStubServer server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
		// the clustering's thread builds the icon of a category not yet on the device
		Thread download = new Thread(() -> MarkerIcons.categoryIcon("neuekategorie"));
		try {
			// the stand-in answers nothing while this is held, so the download waits
			synchronized (server) {
				download.start();
				// Polls every 10 ms until the download thread's stack shows loadBitmapForSize. At
				// that point the download has reached the bitmap load and is waiting on the
				// server, which makes the following lookup a meaningful check.
				while (!Arrays.toString(download.getStackTrace()).contains("loadBitmapForSize")) {
					Thread.sleep(10);
				}
				Thread lookup = new Thread(() -> MarkerIcons.clusterIcon("3"));
				lookup.start();
				// Waits up to 5 s. If clusterIcon were blocked behind the download, the thread
				// would still be alive and the assertion would fail instead of the test hanging.
				lookup.join(5000);
				assertFalse(lookup.isAlive());
			}
			// The download is joined only after the synchronized block is left, since the server
			// answers again once its monitor is released.
			download.join();
		} finally {
			server.stop();
		}
	}

	@Test
	public void nearObjectsShareOneMarkerUntilZoomedIn() {
		// No intent is given, so the screen opens without named layers or a camera position.
		GMapActivity activity = Robolectric.buildActivity(GMapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = mapOf(activity);
		// two objects some hundred metres apart arrive in the screen's list
		activity.getObjectContainer().addAll(Arrays.asList(object("2001", 46.430, 11.540), object("2002", 46.431, 11.541)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, map.getMarkers().size());

		// a tap on the cluster zooms in until it splits
		View surface = surfaceOf(activity).getView();
		android.graphics.Point at = map.getProjection().toScreenLocation(map.getMarkers().get(0).getPosition());
		tap(surface, at.x, at.y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, map.getMarkers().size());
	}

	@Test
	public void aMapTypeChosenInThePickerIsStoredAndDrawn() {
		GMapActivity activity = Robolectric.buildActivity(GMapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = mapOf(activity);

		// The same menu item toggles the picker: this click shows it, and the click after the pick
		// hides it again.
		shadowOf(activity).clickMenuItem(R.id.map_layer_picker);
		ExpandableListView picker = activity.findViewById(R.id.map_layer_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		// The list has no size until it is measured. Measuring and laying it out at 480 by 2000
		// pixels gives the adapter's rows a place so they can be clicked.
		picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 480, 2000);
		// Searches the groups from the last one down for GOOGLE_SATELLITE, which gives its group
		// index.
		int satellite = MapManager.getInstance().getGroupCount() - 1;
		while (MapManager.getInstance().getGroup(satellite).getId() != MapLayer.GOOGLE_SATELLITE) {
			satellite--;
		}
		// Converts the group index into the expandable list's flat position, which counts both
		// group rows and child rows.
		int position = picker.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(satellite));
		picker.performItemClick(picker.getAdapter().getView(position, null, picker), position, satellite);
		shadowOf(activity).clickMenuItem(R.id.map_layer_picker);

		assertEquals(View.GONE, picker.getVisibility());
		assertEquals(MapLayer.GOOGLE_SATELLITE, Services.getMapPreferences().getSelectedGroup());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	/**
	 * Builds a minimal POI with an id, the title "Objekt <id>" and coordinates, which is enough
	 * for the clustering to place a marker.
	 */
	private static TourOrPoi object(String id, double latitude, double longitude) {
		TourOrPoi object = new TourOrPoi();
		object.setId(id);
		object.setType(OoiType.POI);
		object.setTitle("Objekt " + id);
		object.setLatitude(latitude);
		object.setLongitude(longitude);
		return object;
	}

	/**
	 * Writes the JSON into the app's private files under the name ApiClient gives the category,
	 * plus "-" and the content language, so the map finds the category without a request.
	 * MODE_PRIVATE replaces any earlier file of that name.
	 */
	private static void cacheCategory(String categoryId, String json) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		String fileName = ApiClient.getCategoryFileName(categoryId) + "-" + AppSettings.getAppConfig().getContentLanguage();
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A down and an up at the same point 50 ms apart, sharing one down time so they form a single
	 * gesture that the view handles as a tap.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The "map" fragment holds the SupportMapFragment as a child in map_fragment_container; its
	 * view is the surface that taps are sent to.
	 */
	private static SupportMapFragment surfaceOf(GMapActivity activity) {
		Fragment map = activity.findFragment("map");
		return (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
	}

	/**
	 * getMapAsync hands over the map through a callback on the main looper, so the looper is idled
	 * before the one-element array written by the callback is read. The result stays null if the
	 * callback never ran.
	 */
	private static GoogleMap mapOf(GMapActivity activity) {
		final GoogleMap[] ready = new GoogleMap[1];
		surfaceOf(activity).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ready[0] = googleMap;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return ready[0];
	}
}
