/*
 * Drives saving offline from the user's first tap to the stored result under Robolectric. Each
 * test builds a screen or a save intent and lets the menu entry and confirmation dialog launch the
 * progress screen. runSave then wires the service the screen binds and starts, and spins the main
 * looper until the screen finishes. Results are checked in the offline entry store, the offline
 * directory, toasts and notifications. One content server, started lazily in setUp and held in a
 * static field, serves every test until one calls cutNetwork, after which the next setUp starts a
 * fresh one.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.sun.net.httpserver.HttpServer;
import com.zendelix.eggental.R;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.images.ImageRequest;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TreeType;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tilelist.OfflineTileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Saving offline as the user starts it: the details screen's menu entry, the confirmation, the
 * progress screen and the download service, with the content server's stand-in as the server.
 * Android's part (binding the service the progress screen asks for, running the service it
 * starts) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SaveOfflineTest {

	/** The stand-in, started again after a test cut the network by stopping it. */
	private static ContentStubServer server;
	/**
	 * Robolectric's application for the current test, reassigned in every setUp.
	 */
	private Application context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The static context is set by reflection before each test, so code reading
		// MyApplication's context never sees an earlier test's application.
		ReflectionHelpers.setStaticField(MyApplication.class, "appContext", context);
		// Null either before the first test or after a test called cutNetwork; port 0 lets the
		// system pick a free port.
		if (server == null) {
			server = ContentStubServer.start(0);
			server.trustInThisJvm();
			server.routeHostsHere();
		}
	}

	/**
	 * Runs once after all tests; cutNetwork does nothing if a test already stopped the server.
	 */
	@AfterClass
	public static void stopStandIn() {
		cutNetwork();
	}

	/**
	 * Stopping the server makes later requests fail as they would with no network, and clearing
	 * the field makes the next setUp start a new one.
	 */
	private static void cutNetwork() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Test
	public void anObjectSavedFromItsDetailsOpensWithTheNetworkCut() {
		// 50000 blocks of 4 KiB is 204,800,000 bytes, about 195 MiB, which clears the save's
		// free-space check.
		roomInTheOfflineDir(50000);
		// Fetched while the server still runs; the same object goes into the intent for both
		// details screens.
		DetailedTourOrPoi tour = ApiClient.getInstance(context).getDetailedTourOrPoi("1002");
		Intent open = new Intent(context, DetailsTabActivity.class).putExtra("ooi", tour);
		DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class, open).setup().get();
		// The details screen loads in the background, so the menu is only built once it reports
		// complete.
		awaitMainLooper(() -> details.isComplete());

		// the screen's options menu as the action bar builds and forwards it
		Menu menu = new MenuBuilder(details);
		// No action bar builds the options menu under Robolectric, so the test creates it and
		// forwards it as the framework would.
		details.onCreateOptionsMenu(menu);
		MenuItem save = menu.findItem(R.id.details_menu_offline_speichern);
		assertTrue(save.isVisible());
		details.onOptionsItemSelected(save);
		// Idling lets the confirmation dialog that the menu action posts be shown before its
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's start of the progress screen only runs once the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();

		Intent progress = shadowOf(details).getNextStartedActivity();
		assertEquals(SaveOfflineActivity.class.getName(), progress.getComponent().getClassName());
		// The intent the details screen built is handed on unchanged, so the extras it chose are
		// what the service sees.
		SaveOfflineActivity screen = runSave(progress);

		assertTrue(screen.isFinishing());
		assertEquals(context.getString(R.string.Download_erfolgreich_), ShadowToast.getTextOfLatestToast());
		OfflineEntryManager entries = new OfflineEntryManager(context);
		entries.open();
		assertTrue(entries.getObjectEntryIds().contains("1002"));
		entries.close();
		File offline = StorageUtils.getOfflineDir(context);
		// Thumbnail images are stored under the cache key of their ImageRequest, so the file name
		// is derived the same way here.
		assertTrue(new File(offline, new ImageRequest(ImageRequest.ImageType.THUMB_SQUARE, "9003").getCacheKey()).isFile());

		// the network is cut and the details cache cleared: the saved copy is shown
		cutNetwork();
		// With the details cache emptied and the server stopped, only the offline store can supply
		// the object to the second screen.
		for (File cached : AppDirectories.InternalStorageDirectories.getOoisDirectory().listFiles()) {
			cached.delete();
		}
		DetailsTabActivity again = Robolectric.buildActivity(DetailsTabActivity.class, open).setup().get();
		awaitMainLooper(() -> again.isComplete());
		// The title matching the fetched object shows the saved copy was loaded.
		assertEquals(tour.getTitle(), again.getTitle().toString());
	}

	@Test
	public void aMediaFileCutOffPartwayIsNotLeftInTheOfflineDir() throws Exception {
		// the media server sends a few bytes of its chunked answer, then drops the connection
		HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A response length of 0 makes the built-in HttpServer send a chunked body; after 100
		// bytes the thrown exception aborts the exchange mid-body.
		media.createContext("/audio.mp3", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		media.start();
		// The saver names a media file by the URL-encoded full URL, which the final assertion
		// rebuilds.
		String url = "http://localhost:" + media.getAddress().getPort() + "/audio.mp3";
		OoiOfflineSaver saver = new OoiOfflineSaver(context, ApiClient.getInstance(context).getDetailedTourOrPoi("1002"), false);
		// addMediaUrl is private, so it is reached by reflection.
		ReflectionHelpers.callInstanceMethod(saver, "addMediaUrl", ReflectionHelpers.ClassParameter.from(String.class, url));
		// beginSave, downloadMedia and endSave run in that order around the one download, all on
		// this thread.
		saver.beginSave();
		saver.downloadMedia(new WorkerPool.ResultListener<Void>() {
			@Override
			public void onItemDone(Void result, int done, int remaining) {
			}

			// Returning false lets the worker pool run every queued item.
			@Override
			public boolean shouldStop() {
				return false;
			}
		});
		saver.endSave();
		media.stop(0);

		// The partly written file must have been removed rather than kept as if complete.
		assertFalse(new File(StorageUtils.getOfflineDir(context), URLEncoder.encode(url, "utf-8")).exists());
	}

	@Test
	public void aSaveAskingForTheStoragePermissionGoesOnWhenTheScreenResumesWithIt() {
		// Turning on the extra SD storage is what makes the save ask for the storage permission
		// first.
		context.getSharedPreferences("preferences_offline_settings", Context.MODE_PRIVATE).edit().putBoolean("use_additional_sd", true).commit();
		Intent open = new Intent(context, DetailsTabActivity.class).putExtra("ooi", ApiClient.getInstance(context).getDetailedTourOrPoi("1002"));
		ActivityController<DetailsTabActivity> screen = Robolectric.buildActivity(DetailsTabActivity.class, open).setup();
		DetailsTabActivity details = screen.get();
		awaitMainLooper(() -> details.isComplete());
		Menu menu = new MenuBuilder(details);
		details.onCreateOptionsMenu(menu);
		details.onOptionsItemSelected(menu.findItem(R.id.details_menu_offline_speichern));

		shadowOf(Looper.getMainLooper()).idle();
		// the permission dialog pauses the screen; the answer arrives before the screen resumes
		screen.pause();
		shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The request code of the last request is passed back so the screen matches the answer to
		// its own request.
		details.onRequestPermissionsResult(shadowOf(details).getLastRequestedPermission().requestCode,
				new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
		// The save is expected to go on only once the screen resumes; the confirmation dialog
		// follows.
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SaveOfflineActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCategoryListSavedFromItsMenuPutsItsObjectsInTheOfflineStore() throws Exception {
		roomInTheOfflineDir(50000);
		// the category's objects where CategoryUpdateService leaves them
		try (FileOutputStream out = context.openFileOutput(ApiClient.getCategoryFileName("220") + "-" + AppSettings.getAppConfig().getContentLanguage(), Context.MODE_PRIVATE)) {
			// Two objects in the JSON form the list screen reads, stored under the category file
			// name plus "-" and the content language.
			out.write("[{\"id\":\"2101\",\"type\":\"poi\",\"title\":\"Latschenkopf\"},{\"id\":\"2102\",\"type\":\"poi\",\"title\":\"Zahn\"}]".getBytes(StandardCharsets.UTF_8));
		}
		Intent open = new Intent(context, DetailListTabActivity.class).putExtra("categoryIds", "220").putExtra("treeType", TreeType.POI.name());
		DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class, open).setup().get();
		// The list loads in the background; waiting for both objects keeps the save from running
		// on an empty list.
		awaitMainLooper(() -> list.getOois().length == 2);

		MenuBuilder menu = new MenuBuilder(list);
		list.onCreateOptionsMenu(menu);
		// The entry is found by its title, and performItemAction dispatches it to the screen's
		// handler.
		for (int i = 0; i < menu.size(); i++) {
			if (context.getString(R.string.Offline_speichern).equals(menu.getItem(i).getTitle().toString())) {
				menu.performItemAction(menu.getItem(i), 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runSave(shadowOf(list).getNextStartedActivity());

		OfflineEntryManager entries = new OfflineEntryManager(context);
		entries.open();
		// containsAll passes regardless of entries other tests left in the shared store.
		assertTrue(entries.getObjectEntryIds().containsAll(java.util.Arrays.asList("2101", "2102")));
		// the store outlives the test in this JVM: the others start without these entries
		entries.deleteEntries("2101", "2102");
		entries.close();
	}

	@Test
	public void aSavedMapAreaIsServedToTheMapFromTheStoreWithTheNetworkCut() {
		roomInTheOfflineDir(50000);
		// the area and camera the map screen's MapSavingView gives, as SaveOfflineService reads them
		CameraPosition camera = CameraPosition.builder().target(new LatLng(46.42, 11.53)).zoom(14).build();
		// The progress screen is started directly with the extras the map screen would give; the
		// box runs 46.415 to 46.425 north and 11.52 to 11.54 east, around the camera target.
		Intent save = new Intent(context, SaveOfflineActivity.class)
				.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_MAP)
				.putExtra("id", "map-1")
				.putExtra("map_camera_position", camera)
				.putExtra("snapshot", OfflineEntryManager.getSnapshotFile(context, "map-1").getAbsolutePath())
				.putExtra("north", 46.425).putExtra("west", 11.52).putExtra("east", 11.54).putExtra("south", 46.415);

		runSave(save);

		assertEquals(context.getString(R.string.Download_erfolgreich_), ShadowToast.getTextOfLatestToast());
		OfflineEntryManager entries = new OfflineEntryManager(context);
		entries.open();
		// Takes the first map entry; with none saved, next() throws and the test fails there.
		OfflineEntryManager.OfflineMapEntry saved = entries.getMapEntries().iterator().next();
		entries.close();
		assertEquals("map-1", saved.id);

		cutNetwork();
		MapLayer layer = MapManager.getInstance().getLayers().get(0).getMapLayer();
		// The zoom-14 tile holding the camera target lies inside the saved box, so it must come
		// from the store.
		TileKey inside = TileMath.latLonToTile(46.42, 11.53, 14);
		OfflineTileProvider provider = new OfflineTileProvider(layer, null);
		// The provider is opened before a tile is read and closed after it.
		provider.reopen();
		Tile tile = provider.getTile(inside.x, inside.y, 14);
		provider.close();
		// A tile with non-empty data proves the map was served offline with the server stopped.
		assertTrue(tile != null && tile.data != null && tile.data.length > 0);
	}

	@Test
	public void aHiddenSaveWithNoRoomLeftReportsItInItsNotification() {
		// Zero free blocks make the save fail its space check before anything is written.
		roomInTheOfflineDir(0);
		DetailedTourOrPoi tour = ApiClient.getInstance(context).getDetailedTourOrPoi("1001");
		Intent save = new Intent(context, SaveOfflineService.class)
				.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_CONTENT)
				.putExtra("ooi_array", new Ooi[]{tour});

		// no progress screen listens (the user hid it)
		Robolectric.buildService(SaveOfflineService.class, save).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// The service reports under notification id 10; waiting on it also waits for the
		// background task to end.
		awaitMainLooper(() -> notifications.getNotification(10) != null);

		assertEquals(context.getString(R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_),
				notifications.getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		OfflineEntryManager entries = new OfflineEntryManager(context);
		entries.open();
		// A failed save must leave no object entry behind.
		assertTrue(entries.getObjectEntryIds().isEmpty());
		entries.close();
	}

	@Test
	public void aSaveWithoutNetworkTellsTheProgressScreen() {
		DetailedTourOrPoi tour = ApiClient.getInstance(context).getDetailedTourOrPoi("1001");
		// A null active network makes the connectivity manager report no connection to the save.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent save = new Intent(context, SaveOfflineActivity.class)
				.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_CONTENT)
				.putExtra("ooi_array", new Ooi[]{tour});

		runSave(save);

		assertEquals(context.getString(R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs the progress screen with the intent the launcher built: it binds the service and
	 * starts it with its extras; returns once the service's task has told the screen its end.
	 */
	private SaveOfflineActivity runSave(Intent progress) {
		// The service is created first so its binder can be registered for the bind the progress
		// screen makes.
		ServiceController<SaveOfflineService> service = Robolectric.buildService(SaveOfflineService.class).create();
		shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, SaveOfflineService.class),
				new ComponentName(context, SaveOfflineService.class), service.get().onBind(null));
		// setup runs the screen's lifecycle up to resumed, where it binds and starts the service.
		ActivityController<SaveOfflineActivity> screen = Robolectric.buildActivity(SaveOfflineActivity.class, progress).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// the start the screen makes with the launcher's extras (binding shows as a start too)
		Intent started = shadowOf(context).getNextStartedService();
		// A bind is recorded as a start too; only the start carrying download_mode holds the
		// launcher's extras.
		while (!started.hasExtra("download_mode")) {
			started = shadowOf(context).getNextStartedService();
		}
		// The service runs its command with those extras; start id 1 as for a first start.
		service.withIntent(started).startCommand(0, 1);
		// The screen finishes once the service's task tells it the save ended, success or failure.
		awaitMainLooper(() -> screen.get().isFinishing());
		return screen.get();
	}

	/** Free space the storage rule's directory reports (in 4 KiB blocks). */
	static void roomInTheOfflineDir(int blocks) {
		// Registers total blocks as twice the free count, with free and available equal; 0 gives
		// an empty disk.
		ShadowStatFs.registerStats(StorageUtils.getOfflineDir(RuntimeEnvironment.getApplication()), blocks * 2, blocks, blocks);
	}

	/** Runs the main looper until the condition holds (background work reports there), 30 s at most. */
	static void awaitMainLooper(java.util.function.BooleanSupplier condition) {
		// 30000 ms from now is the deadline.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs the callbacks background threads posted to the main looper, and the 5 ms
			// sleep lets those threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Checked once more after the loop, so a timeout fails the test here.
		assertTrue(condition.getAsBoolean());
	}
}
