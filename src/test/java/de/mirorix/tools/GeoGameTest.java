package de.mirorix.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import de.mirorix.api.ApiClient;
import de.mirorix.application.GamePreferences;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.links.UriNavigator;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.stubserver.ContentStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A geogame from the content server's stand-in: its start link loads and starts it at its first
 * station; the station's answer links (as the app builds them) refuse a wrong choice and move on
 * with the right one; the game list then shows the stored game.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GeoGameTest {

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
	public void aStationRefusesAWrongAnswerAndAcceptsTheRightOne() throws Exception {
		ToolsMenu.freshApiClient();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = UriNavigator.buildIntent(context, "menu://geogames", "Geogames");
		GeoGamingActivity games = Robolectric.buildActivity(GeoGamingActivity.class, intent).setup().get();

		DeepLinkHandler.handleUrl(games, "startgeogame://9001");
		Intent page = ToolsMenu.awaitStartedActivity(games);
		assertEquals(GeoGameWebActivity.class.getName(), page.getComponent().getClassName());
		GamePreferences preferences = new GamePreferences(context, "9001");
		assertEquals("2001", preferences.getCurrentStationId());

		// the lake is the first station
		GeoGame game = ApiClient.getInstance(context).getGeoGame("9001");
		DetailedTourOrPoi lake = ApiClient.getInstance(context).getDetailedTourOrPoi("2001");
		lake.setGeoGameId("9001");
		lake.setGeoGame(game);
		GeoGame.Station station = game.getStationById("2001");

		DeepLinkHandler.handleUrl(games, DeepLinkHandler.buildGeoGameAnswerUrl(lake, station, station.getChoices().get(1)));
		assertEquals("Leider ist die Antwort falsch.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2001", preferences.getCurrentStationId());

		DeepLinkHandler.handleUrl(games, DeepLinkHandler.buildGeoGameAnswerUrl(lake, station, station.getChoices().get(0)));
		AlertDialog right = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Richtig", shadowOf(right).getTitle().toString());
		assertEquals("Grün\n\nLoesung bisher: GRÜN", shadowOf(right).getMessage().toString());
		assertEquals("2002", preferences.getCurrentStationId());

		GeoGamingActivity list = Robolectric.buildActivity(GeoGamingActivity.class, intent).setup().get();
		ListView stored = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Rätselrunde am Lärchensee", stored.getAdapter().getItem(0));
	}
}
