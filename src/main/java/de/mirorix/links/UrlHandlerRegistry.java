package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import com.zendelix.eggental.R;

import de.mirorix.activities.AvalancheReportActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.activities.WeatherFavoritesActivity;
import de.mirorix.ar.AugmentedReality;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TreeType;
import de.mirorix.qrcode.QRCodeHelpActivity;
import de.mirorix.tools.AltimeterActivity;
import de.mirorix.tools.CompassActivity;
import de.mirorix.tools.EmergencyCallActivity;
import de.mirorix.tools.GeoGamingActivity;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.tools.SlopeAngleActivity;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;

public class UrlHandlerRegistry {
	/**
	 * Filled only through addHandler during construction. findHandler scans it from front to back.
	 */
	private ArrayList<UriHandler> handlers = new ArrayList<UriHandler>();

	/**
	 * Initializes all possible routes
	 */
	public UrlHandlerRegistry() {
		// Web routes are registered before the ExternalLinkHandler http and https handlers. If
		// both kinds match a URL, the web route is the one used.
		addHandler(new WebRoute("http"));
		addHandler(new WebRoute("http-nonavigation"));
		addHandler(new WebRoute("https"));
		addHandler(new WebRoute("https-nonavigation"));
		addHandler(new WebRoute("feed"));
		addHandler(new WebRoute("file"));
		addHandler(new WebRoute("file-newcontroller"));

		addHandler(ExternalLinkHandler.httpHandler());
		addHandler(ExternalLinkHandler.httpsHandler());

		addHandler(new MarketMenuHandler());

		// Shortcut handlers cover five tree types, without CONDITION or SKIRESORT.
		addHandler(new ShortcutUriHandler(TreeType.POI));
		addHandler(new ShortcutUriHandler(TreeType.HUT));
		addHandler(new ShortcutUriHandler(TreeType.OFFER));
		addHandler(new ShortcutUriHandler(TreeType.TOUR));
		addHandler(new ShortcutUriHandler(TreeType.EVENT));

		// Only this group includes CONDITION, and it leaves out SKIRESORT.
		addHandler(new TreeListRoute(TreeType.POI));
		addHandler(new TreeListRoute(TreeType.HUT));
		addHandler(new TreeListRoute(TreeType.OFFER));
		addHandler(new TreeListRoute(TreeType.CONDITION));
		addHandler(new TreeListRoute(TreeType.EVENT));
		addHandler(new TreeListRoute(TreeType.TOUR));

		addHandler(SnowReportUriHandler.createSkiResortList());
		addHandler(SnowReportUriHandler.createSnowReport());

		// The four TreeTypeUriHandler groups each cover the same six types, SKIRESORT included and
		// CONDITION excluded.
		addHandler(TreeTypeUriHandler.forMenu(TreeType.POI));
		addHandler(TreeTypeUriHandler.forMenu(TreeType.HUT));
		addHandler(TreeTypeUriHandler.forMenu(TreeType.OFFER));
		addHandler(TreeTypeUriHandler.forMenu(TreeType.TOUR));
		addHandler(TreeTypeUriHandler.forMenu(TreeType.SKIRESORT));
		addHandler(TreeTypeUriHandler.forMenu(TreeType.EVENT));

		addHandler(TreeTypeUriHandler.forGeneric(TreeType.POI));
		addHandler(TreeTypeUriHandler.forGeneric(TreeType.HUT));
		addHandler(TreeTypeUriHandler.forGeneric(TreeType.OFFER));
		addHandler(TreeTypeUriHandler.forGeneric(TreeType.TOUR));
		addHandler(TreeTypeUriHandler.forGeneric(TreeType.SKIRESORT));
		addHandler(TreeTypeUriHandler.forGeneric(TreeType.EVENT));

		addHandler(TreeTypeUriHandler.forPrimaryScheme(TreeType.POI));
		addHandler(TreeTypeUriHandler.forPrimaryScheme(TreeType.HUT));
		addHandler(TreeTypeUriHandler.forPrimaryScheme(TreeType.OFFER));
		addHandler(TreeTypeUriHandler.forPrimaryScheme(TreeType.TOUR));
		addHandler(TreeTypeUriHandler.forPrimaryScheme(TreeType.SKIRESORT));
		addHandler(TreeTypeUriHandler.forPrimaryScheme(TreeType.EVENT));

		addHandler(TreeTypeUriHandler.forSecondaryScheme(TreeType.POI));
		addHandler(TreeTypeUriHandler.forSecondaryScheme(TreeType.HUT));
		addHandler(TreeTypeUriHandler.forSecondaryScheme(TreeType.OFFER));
		addHandler(TreeTypeUriHandler.forSecondaryScheme(TreeType.TOUR));
		addHandler(TreeTypeUriHandler.forSecondaryScheme(TreeType.SKIRESORT));
		addHandler(TreeTypeUriHandler.forSecondaryScheme(TreeType.EVENT));

		addHandler(new TopTipsUriHandler());

		addHandler(new DynamicMenuHandler());

		addHandler(new ImpressumMenuHandler());
		addHandler(new GeneralTermsMenuHandler());
		addHandler(new DownloadMediaMenuHandler());

		addHandler(new FavouritesMenuHandler("memos"));
		addHandler(new FavouritesMenuHandler("favourites"));

		addHandler(new CollectorMenuHandler());
		addHandler(new AltitudeCollectorRoute());
		addHandler(new GeogameIntroMenuHandler());
		addHandler(new TourPlannerAToBHandler());
		addHandler(new TourPlannerHandler());
		addHandler(new CommunityMenuHandler());
		addHandler(new MapMenuHandler());

		// opens an Activity
		addActivity("emergencyCall", EmergencyCallActivity.class);

		// The true flag is passed on to ActivityRoute as its clear argument.
		addActivity("offlineSettings", SettingsActivity.class, true);
		addActivity("trackRecorder", TrackingTabActivity.class);
		// Passes a title string resource and a type value. myTracks uses 13 and skiresorts uses
		// -1.
		addActivity("myTracks", DetailListTabActivity.class, R.string.Meine_Tracks, 13);
		addActivity("qrCodeReader", QRCodeHelpActivity.class);
		addActivity("skiresorts", SkiresortActivity.class, R.string.Skigebiete, -1);

		// Registered between activity routes. Its position only matters if its matcher overlaps
		// with theirs.
		addHandler(new FeedbackMenuHandler());

		addActivity("signErrorReport", ShortcomingsDetectiveActivity.class, true);

		addActivity("compass", CompassActivity.class);
		addActivity("altimeter", AltimeterActivity.class);
		addActivity("slopeAngle", SlopeAngleActivity.class);
		addActivity("peakFinder", AugmentedReality.class);
		addActivity("geogames", GeoGamingActivity.class);
		addActivity("wwFilterTest", WWFilterActivity.class);
		addActivity("weatherFavourites", WeatherFavoritesActivity.class);
		addActivity("avalancheReportList", AvalancheReportActivity.class);

		// These four OoiLinkHandler groups, each over the same six OoiTypes, come last. Any
		// earlier handler that also matches one of their URLs takes those URLs first.
		addHandler(OoiLinkHandler.forMenu(OoiType.TOUR));
		addHandler(OoiLinkHandler.forMenu(OoiType.POI));
		addHandler(OoiLinkHandler.forMenu(OoiType.SKIRESORT));
		addHandler(OoiLinkHandler.forMenu(OoiType.HUT));
		addHandler(OoiLinkHandler.forMenu(OoiType.OFFER));
		addHandler(OoiLinkHandler.forMenu(OoiType.EVENT));

		addHandler(OoiLinkHandler.forGeneric(OoiType.TOUR));
		addHandler(OoiLinkHandler.forGeneric(OoiType.POI));
		addHandler(OoiLinkHandler.forGeneric(OoiType.SKIRESORT));
		addHandler(OoiLinkHandler.forGeneric(OoiType.HUT));
		addHandler(OoiLinkHandler.forGeneric(OoiType.OFFER));
		addHandler(OoiLinkHandler.forGeneric(OoiType.EVENT));

		addHandler(OoiLinkHandler.forConfiguredScheme(OoiType.TOUR));
		addHandler(OoiLinkHandler.forConfiguredScheme(OoiType.POI));
		addHandler(OoiLinkHandler.forConfiguredScheme(OoiType.SKIRESORT));
		addHandler(OoiLinkHandler.forConfiguredScheme(OoiType.HUT));
		addHandler(OoiLinkHandler.forConfiguredScheme(OoiType.OFFER));
		addHandler(OoiLinkHandler.forConfiguredScheme(OoiType.EVENT));

		addHandler(OoiLinkHandler.forSecondaryScheme(OoiType.TOUR));
		addHandler(OoiLinkHandler.forSecondaryScheme(OoiType.POI));
		addHandler(OoiLinkHandler.forSecondaryScheme(OoiType.SKIRESORT));
		addHandler(OoiLinkHandler.forSecondaryScheme(OoiType.HUT));
		addHandler(OoiLinkHandler.forSecondaryScheme(OoiType.OFFER));
		addHandler(OoiLinkHandler.forSecondaryScheme(OoiType.EVENT));
	}

	/**
	 * Checks if the url is a submenu url, a testing server config url or
	 * matched by one of the registered handlers
	 * 
	 * @param url
	 *            the url to check for
	 * @return true, if the url can be handled
	 */
	public boolean canHandle(String url) {
		// The two scheme checks need no handler, so this can return true for a URL that
		// createIntent then turns into null.
		return url.startsWith("submenu://")
				|| (findHandler(url) != null || url
						.startsWith("config://TestingServer"));
	}

	/**
	 * Returns null when no handler matches. Otherwise the matching handler builds the intent, and
	 * that handler may itself return null.
	 */
	public Intent createIntent(Context c, String title, String urlString) {
		UriHandler h = findHandler(urlString);
		return h != null ? h.createIntent(c, title, urlString) : null;
	}

	/**
	 * Linear scan that stops at the first match. Returns null when nothing matches, including for
	 * an empty list.
	 */
	private UriHandler findHandler(String url) {
		UriHandler result = null;
		for (UriHandler h : handlers) {
			if (h.matches(url)) {
				result = h;
				break;
			}
		}
		return result;
	}

	/**
	 * adds an activity-Route
	 * 
	 * @param <T>
	 *            the Activity
	 * @param postfix
	 *            the url without its prefix
	 * @param activity
	 *            class of the new Activity
	 */
	private <T> void addActivity(String postfix, Class<T> activity) {
		// Wraps the class in an ActivityRoute keyed by postfix, with the route's default settings.
		addHandler(new ActivityRoute(postfix, activity));
	}

	/**
	 * adds an activity-Route
	 * 
	 * @param <T>
	 *            the Activity
	 * @param postfix
	 *            the url without its prefix
	 * @param activity
	 *            class of the new Activity
	 * @param clear
	 *            flag passed on to the route
	 */
	private <T> void addActivity(String postfix, Class<T> activity, boolean clear) {
		// Same as the two-argument form, but forwards the clear flag.
		addHandler(new ActivityRoute(postfix, activity, clear));
	}

	/**
	 * adds an activity-Route
	 * 
	 * @param <T>
	 *            the Activity
	 * @param postfix
	 *            the url without its prefix
	 * @param activity
	 *            class of the new Activity
	 * @param title
	 *            the new title of the Activity
	 * @param type
	 *            value passed on to the route
	 */
	private <T> void addActivity(String postfix, Class<T> activity, int title, int type) {
		// Forwards the title resource id and the type value unchanged.
		addHandler(new ActivityRoute(postfix, activity, title, type));
	}

	/**
	 * adds a {@link UriHandler} to the registry
	 * 
	 * @param h
	 *            the {@link UriHandler}
	 */
	private void addHandler(UriHandler h) {
		// Appends without checking for duplicates. A later handler that matches the same URLs as
		// an earlier one is never reached.
		handlers.add(h);
	}

}
