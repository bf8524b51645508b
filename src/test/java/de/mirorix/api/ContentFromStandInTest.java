/*
 * Runs two checks against ContentStubServer, which is started once for the class. The first loads
 * the tour category tree through ContentManager and one tour's details through ApiClient, then
 * compares a category id and a title. The second writes a favourites basket file that breaks off
 * partway, asks ContentManager to add a favourite to that basket, and expects a false result with
 * the file's bytes left exactly as written.
 */
package de.mirorix.api;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.mirorix.objects.BasketType;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.stubserver.ContentStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The tour category tree and a tour's details load through ContentManager and ApiClient from the
 * content server's stand-in on this machine. The app reaches it through its testing-server
 * setting (AppSettings.getTestingServerUrl, read by ApiUrls.getApiHost); R.array.navigationItems
 * carries no config://TestingServer entry and the stand-in's port is free-chosen, so the test
 * fills the value AppSettings caches from that entry.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContentFromStandInTest {

	/**
	 * Static because the class-level setup and teardown methods that start and stop it are static.
	 */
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


	@Test
	public void categoryTreeAndDetailsLoadFromTheServer() throws Exception {
		// The tree and the details come from separate requests to the same server, both made with
		// the application context.
		CatTree tree = ContentManager.getInstance(RuntimeEnvironment.getApplication()).getTree(TreeType.TOUR, true);
		DetailedTourOrPoi tour = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getDetailedTourOrPoi("1002");

		// Looking up the name "Bergtour" in the served tree must give category id 101.
		assertEquals("101", tree.getCategoryIdByNameOrTag("Bergtour"));
		assertEquals("Über die Scharte zum Latschenkopf", tour.getTitle());
	}

	@Test
	public void aBasketFileThatCannotBeReadIsNotOverwrittenByAnAddedFavorite() throws Exception {
		// the content singleton keeps the context of the test that made it
		ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
		// a write cut off in the second entry, so reading the file fails partway
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fav-" + BasketType.MEMOS.getId());
		// The JSON stops inside the second object's id string. A parser reads the first entry and
		// then fails.
		String stored = "[{\"id\":\"1002\"},{\"id\":\"20";
		Files.write(file.toPath(), stored.getBytes(StandardCharsets.UTF_8));
		// A minimal favourite: only the id and the type are set.
		TourOrPoi tour = new TourOrPoi();
		tour.setId("2003");
		tour.setType(OoiType.TOUR);

		// False means the add was refused.
		assertFalse(ContentManager.getInstance(RuntimeEnvironment.getApplication()).addFavorite(tour, BasketType.MEMOS.getId()));
		// Comparing the raw bytes shows the unreadable file was not replaced by a list holding
		// only the new entry.
		assertEquals(stored, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
