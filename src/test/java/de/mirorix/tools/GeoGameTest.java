package de.mirorix.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import de.mirorix.stubserver.ContentStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A geogame from the content server's stand-in, played from the Tools menu: the game list offers
 * the server's game, its page shows the current station's question with its answer links (a wrong
 * choice is refused, the right one moves on), and the solved game's solution goes out by mail.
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
	public void aGameIsPlayedFromTheMenuToTheSolutionsMail() throws Exception {
		ToolsMenu.freshApiClient();
		Intent intent = ToolsMenu.open("menu://geogames");
		GeoGamingActivity games = Robolectric.buildActivity(GeoGamingActivity.class, intent).setup().get();
		ListView list = (ListView) ((ViewGroup) games.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Rätselrunde am Lärchensee", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		GeoGameWebActivity page = Robolectric.buildActivity(GeoGameWebActivity.class, ToolsMenu.awaitStartedActivity(games)).setup().get();
		assertTrue(html(page).contains("Welche Farbe hat der See bei Sonne?"));
		page.onTitleChanged(link(page, "Rot"));
		assertEquals("Leider ist die Antwort falsch.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		page.onTitleChanged(link(page, "Grün"));
		assertEquals("Grün\n\nLoesung bisher: GRÜN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertTrue(html(page).contains("Woraus ist die Aussichtskanzel gebaut?"));
		page.onTitleChanged(link(page, "Holz"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:geogames@zendelix.com", mail.getDataString());
		assertEquals("Rätselrunde am Lärchensee", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("GRÜNHOLZ", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(html(page).contains("GRÜNHOLZ"));
	}

	@Test
	public void theQuizGuideOpensFromTheMenu() {
		Intent guide = ToolsMenu.open("menu://geogameintro");
		assertEquals(de.mirorix.activities.WebViewActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("file-newcontroller://geogame_intro.html", guide.getStringExtra("url"));
	}

	private static String html(GeoGameWebActivity page) {
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The address of the page's link with that text. */
	private static String link(GeoGameWebActivity page, String text) {
		Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html(page));
		assertTrue(text, link.find());
		return Html.fromHtml(link.group(1)).toString();
	}
}
