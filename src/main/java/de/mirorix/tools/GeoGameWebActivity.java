/*
 * Renders a geogame page in a web view: the game's text from the intent followed by HTML built
 * from the game's state in GamePreferences. Tapped links reach onTitleChanged, are passed to the
 * deep-link handler, which changes that state, and the page is rebuilt at once. The page is also
 * rebuilt on every resume. The state shown follows a fixed order: solved, not started, station not
 * reached, then question and answers.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.GamePreferences;
import de.mirorix.helpers.BasePageClient;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;

/**
 * Shows the page of a geogame in a web view: its text, then the start link, the current station's
 * question with its answer links, or the solution once solved. The links go to the
 * {@link DeepLinkHandler}; the page follows the game's state after each. Until the current station
 * is reached (by going there), the page says so and links to it instead of its question.
 */
public class GeoGameWebActivity extends BaseActivity implements BasePageClient.TitleListener {

	private WebView webView;

	public static void start(BaseActivity activity, GeoGame geoGame) {
		Intent intent = new Intent(activity, GeoGameWebActivity.class);
		intent.putExtra("geogame_id", geoGame.getId());
		intent.putExtra("title", geoGame.getTitle());
		intent.putExtra("html", geoGame.getLongText());
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));

		webView = new WebView(this);
		// Link navigation is reported through the title listener, which keeps the web view on this
		// page and lets the deep-link handler act on the URL.
		BasePageClient client = new BasePageClient(null);
		client.setTitleListener(this);
		webView.setWebViewClient(client);
		setContentView(webView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume picks up state changed elsewhere, for example a station reached
		// while the screen was hidden.
		showPage();
	}

	@Override
	public void onTitleChanged(String url) {
		DeepLinkHandler.handleUrl(this, url);
		// The handler is expected to have updated the game state by now, so the rebuilt page shows
		// the new step.
		showPage();
	}

	private void showPage() {
		String html = getIntent().getStringExtra("html");
		// Without a base URL the page has only the game text and the generated links. Missing text
		// becomes an empty string.
		webView.loadDataWithBaseURL(null, (html != null ? html : "") + gameHtml(), "text/html", "utf-8", null);
	}

	/** The start link, the current station's question and answers, or the solution. */
	private String gameHtml() {
		String gameId = getIntent().getStringExtra("geogame_id");
		GeoGame game = ApiClient.getInstance(this).getGeoGame(gameId);
		if (game == null) {
			// An unknown game id adds nothing after the game's text.
			return "";
		}
		GamePreferences preferences = new GamePreferences(this, gameId);
		// the station as the answer links read it: its id, the game's id and the game
		DetailedTourOrPoi station = new DetailedTourOrPoi();
		station.setId(preferences.getCurrentStationId());
		station.setGeoGameId(gameId);
		station.setGeoGame(game);
		// A stored hint means the game is solved, so the solution takes priority over every other
		// state.
		if (preferences.getHint() != null) {
			return "<p>" + getString(R.string.Die_vollstaendige_Loesung_lautet) + ": " + TextUtils.htmlEncode(preferences.getHint()) + "</p>";
		}
		if (!preferences.hasGameStarted()) {
			return link(DeepLinkHandler.buildGeoGameStartUrl(station), getString(R.string.weiter));
		}
		GeoGame.Station current = game.getStationById(station.getId());
		// An id that names no station of the game adds nothing.
		if (current == null) {
			return "";
		}
		// The station is still open but not reached, so only a note and a link to the station are
		// shown, not its question.
		if (preferences.isStarted()) {
			return "<p>" + getString(R.string.Station_noch_nicht_erreicht_) + "</p>"
					+ link(DeepLinkHandler.buildPoiUrl(station.getId(), getString(R.string.Zur_naechsten_Station)), getString(R.string.Zur_naechsten_Station));
		}
		StringBuilder page = new StringBuilder("<p>" + TextUtils.htmlEncode(current.getQuestion()) + "</p>");
		// A question without choices gets a single "weiter" link that answers with a null choice.
		if (!current.hasChoices()) {
			page.append(link(DeepLinkHandler.buildGeoGameAnswerUrl(station, current, null), getString(R.string.weiter)));
		}
		for (GeoGame.Choice choice : current.getChoices()) {
			page.append(link(DeepLinkHandler.buildGeoGameAnswerUrl(station, current, choice), choice.getChoice()));
		}
		return page.toString();
	}

	private static String link(String url, String text) {
		// Both URL and text are HTML-escaped, so quotes or ampersands in them cannot break the
		// attribute or the markup.
		return "<p><a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a></p>";
	}
}
