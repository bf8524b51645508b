package de.mirorix.api;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;


import de.mirorix.objects.CatTree;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.stubserver.ContentStubServer;

import static org.junit.Assert.assertEquals;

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
		CatTree tree = ContentManager.getInstance(RuntimeEnvironment.getApplication()).getTree(TreeType.TOUR, true);
		DetailedTourOrPoi tour = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getDetailedTourOrPoi("1002");

		assertEquals("101", tree.getCategoryIdByNameOrTag("Bergtour"));
		assertEquals("Über die Scharte zum Latschenkopf", tour.getTitle());
	}
}
