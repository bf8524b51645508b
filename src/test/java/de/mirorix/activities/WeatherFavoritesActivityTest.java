/*
 * Checks the weather favourites screen and the forecast pager it opens, with a ContentStubServer
 * running for the whole class and the content singletons reset before each test. Favourites are
 * either stored through ContentManager or added through the screen's options menu. The
 * RecyclerView is measured and laid out by hand so its rows exist. Each opened forecast is built
 * through pages to count its days.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.links.NavMenuItem;
import de.mirorix.links.UriNavigator;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.ToolsMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather favourites as the menu's "menu://weatherFavourites" entry opens them: the stored
 * places are listed; a tap opens a place's forecast, the local weather without a known position
 * opens nothing; from the home grid, the local weather once a position is known and a place the
 * user adds and removes. A weather link shows the forecast of an object of the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeatherFavoritesActivityTest {

	/**
	 * Started once before the first test and stopped after the last.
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

	/** The content singletons keep the context they were made with; each test starts them anew. */
	@Before
	public void freshContentSingletons() {
		ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
	}

	private static int pages(Intent forecast) {
		// Builds the pager activity from the given intent and returns its adapter's page count.
		WeatherDetailsPagerActivity pages = Robolectric.buildActivity(WeatherDetailsPagerActivity.class, forecast).setup().get();
		return ((android.support.v4.view.ViewPager) pages.findViewById(R.id.viewpager)).getAdapter().getCount();
	}

	@Test
	public void storedPlacesAreListedAndATapOpensTheirForecast() {
		// Stores the local weather first and Obertal second. Obertal's weather is parsed by Gson
		// from a lenient JSON string with unquoted names and single-quoted values, giving two
		// forecast days.
		ContentManager.getInstance(RuntimeEnvironment.getApplication()).saveWeatherFavorites(Arrays.asList(
				WeatherFavorite.createLocal(RuntimeEnvironment.getApplication()),
				new WeatherFavorite("Obertal", 46.3871, 11.5334, 1610, new com.google.gson.Gson().fromJson(
						"{forecast:{days:[{date:'2026-12-14',text:'Sonnig'},{date:'2026-12-15',text:'Schnee'}]}}", de.mirorix.objects.Weather.class))));
		Intent intent = UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://weatherFavourites", "Wetter");
		WeatherFavoritesActivity activity = Robolectric.buildActivity(WeatherFavoritesActivity.class, intent).setup().get();
		RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// RecyclerView creates its row views only on layout, so it is measured unbounded and laid
		// out in a 480 by 800 box before its children are read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);

		assertEquals(2, list.getChildCount());
		assertEquals(activity.getString(R.string.Lokales_Wetter), ((TextView) list.getChildAt(0).findViewById(R.id.weather_list_item_text)).getText().toString());
		list.getChildAt(0).performClick();
		// No position has been set in this test, so the local weather row starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		list.getChildAt(1).performClick();
		Intent forecast = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeatherDetailsPagerActivity.class.getName(), forecast.getComponent().getClassName());
		assertEquals("Obertal", forecast.getStringExtra("TITLE"));
		// a page per day of the place's forecast
		WeatherDetailsPagerActivity pages = Robolectric.buildActivity(WeatherDetailsPagerActivity.class, forecast).setup().get();
		assertEquals(2, ((android.support.v4.view.ViewPager) pages.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void aWeatherLinkShowsAPagePerForecastDayOfTheObject() {
		// the weather object's details, as its details screen loads and stores them
		ApiClient.getInstance(RuntimeEnvironment.getApplication()).getDetailedTourOrPoi("2003");
		MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The weather link for object 2003 is handled from MainActivity, and the looper is idled
		// so the forecast activity has been started.
		DeepLinkHandler.handleUrl(page, "weather://fullscreen/2003");
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Three pages are expected from the object's stored forecast.
		assertEquals(3, pages(shadowOf(page).getNextStartedActivity()));
	}

	@Test
	public void theHomeGridsWeatherShowsTheForecastAtThePositionAndOfAnAddedPlace() throws Exception {
		// at the weather station "Wetter Obertal" of the stand-in's data
		ToolsMenu.fix(ToolsMenu.gps(), 46.3871, 11.5334, 1610.0);
		// The position is fixed before MainActivity starts, so the local weather row can open a
		// forecast.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid cell's index is the weather entry's index among the menu's children.
		NavMenuItem menu = AppSettings.getNavigationItems();
		((android.widget.GridLayout) main.findViewById(R.id.navigation_vertical_grid))
				.getChildAt(menu.getChildren().indexOf(menu.findChildByUri("menu://weatherFavourites"))).performClick();
		WeatherFavoritesActivity activity = Robolectric.buildActivity(WeatherFavoritesActivity.class, ToolsMenu.awaitStartedActivity(main)).setup().get();
		RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);

		list.getChildAt(0).performClick();
		// With a position known, the local row now starts a forecast titled with the local weather
		// string.
		Intent local = ToolsMenu.awaitStartedActivity(activity);
		assertEquals(activity.getString(R.string.Lokales_Wetter), local.getStringExtra("TITLE"));
		assertEquals(3, pages(local));

		// a place the user adds: the options menu's "add" picks it by an address search
		shadowOf(activity).clickMenuItem(R.id.add_menu_item);
		// The add item starts a picker activity, and its intent is kept so the result can be
		// delivered back against it.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		FragmentDisplayActivity picker = Robolectric.buildActivity(FragmentDisplayActivity.class, pick).setup().get();
		android.widget.EditText search = picker.findViewById(R.id.location_selection_location_edit);
		search.setText("Wetter Obertal");
		// An Enter key press starts the address search for the typed name.
		search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		// Idles the main looper and sleeps 10 ms up to 500 times, giving the picker about five
		// seconds to find the place and finish with a result.
		for (int i = 0; i < 500 && !picker.isFinishing(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Hands the picker's result intent back to the favourites screen with RESULT_OK as the
		// answer to the pick intent. The screen then opens the added place's forecast.
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Intent place = ToolsMenu.awaitStartedActivity(activity);
		assertEquals("Wetter Obertal", place.getStringExtra("TITLE"));
		assertEquals(3, pages(place));

		// and removes again: a long tap selects, "discard" removes the selected places
		list.measure(0, 0);
		// Laid out again so that the added place's row exists as child 1.
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).performLongClick();
		// Laid out once more after the long tap so the rows reflect the selection before the tap
		// and the discard.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).performClick();
		shadowOf(activity).clickMenuItem(R.id.discard_menu_item);
		// One favourite is expected to remain stored after the discard.
		assertEquals(1, ContentManager.getInstance(activity).getWeatherFavorites().size());
	}
}
