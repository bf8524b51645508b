package de.mirorix.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.api.ApiClient;
import de.mirorix.helpers.AssetUtils;
import de.mirorix.links.NavMenuItem;
import de.mirorix.links.QueryParams;
import de.mirorix.links.UriNavigator;
import de.mirorix.objects.GeoGame;

import java.util.Calendar;
import java.util.Locale;

public class AppSettings extends BaseResources {

    /**
     * Each Boolean or Integer cache starts as null, meaning "not read yet"; the matching getter
     * fills it on first call.
     */
    private static Boolean regionFilter = null;
    private static Boolean whatWhereFilter = null;
    private static Boolean tourFilter = null;
    private static Boolean admob = null;
    private static Boolean audioGuide = null;
    private static Boolean videoGuide = null;
    private static Boolean alternatingRowColors = null;
    private static Boolean seasonalBackground = null;
    private static Boolean tracing = null;
    private static Boolean weather = null;
    private static Boolean avalancheReports = null;
    private static Boolean protectedAreas = null;
    private static Boolean geogaming = null;
    private static Boolean navigation = null;
    private static Boolean speechSynthesizer = null;
    private static Boolean wearableConnectIq = null;

    @SuppressWarnings("unused")
    private static String unusedText = null;

    private static Boolean wearableAndroid = null;
    private static Boolean appStoreReviewRequests = null;
    private static Boolean communityShareWithFriends = null;
    private static Boolean canCreateCurrentConditions = null;
    private static Boolean canCreateTours = null;
    private static Boolean canManageBaskets = null;
    private static Boolean pdfExtendedLayout = null;
    private static Boolean callDelegateAfterUpdates = null;
    private static Boolean augmentedReality = null;
    private static Boolean myMap = null;
    private static Boolean startMapAtUserPosition = null;
    private static Boolean twitterEnabled = null;
    private static Boolean hasFacebookId = null;

    private static Boolean hutCommentsDisabled = null;

    private static Integer regionTreeLevel = null;
    private static Integer objectListPreselectedItem = null;
    private static Boolean showAllObjects = null;

    private static Boolean alwaysShowStartMessage = null;

    private static String[] additionalMediaItems = null;

    private static NavMenuItem navigationItems = null;
    private static NavMenuItem menuMoreItems = null;

    private static FlagsImpl flags = null;
    private static SharedSettingsImpl sharedSettings = null;
    private static AppConfig appConfig = null;
    private static StorageImpl storage = null;
    private static ContentProvider2 contentProvider = null;

    /**
     * Tracks whether the navigation array was already searched, so a missing testing server (null
     * URL) is not looked up again.
     */
    private static boolean testingServerLoaded = false;
    private static String testingServerUrl = null;

    public static boolean isShowAllObjects() {
        if (showAllObjects == null) {
            showAllObjects = getBoolean(R.bool.show_all_objects_option_in_lists);
        }
        return showAllObjects;
    }

    public static FeatureFlags getFlags() {
        if (flags == null) {
            flags = new FlagsImpl();
        }
        return flags;
    }

    public static ContentProviderBase getSettings() {
        if (sharedSettings == null) {
            sharedSettings = new SharedSettingsImpl();
        }
        return sharedSettings;
    }

    public static AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        return appConfig;
    }

    public static StorageImpl getStorage() {
        if (storage == null) {
            storage = new StorageImpl();
        }
        return storage;
    }

    public static ContentProvider2 getContentProvider() {
        if (contentProvider == null) {
            // Picks ThemeResources when isWinterSeason returns true and WinterTheme otherwise,
            // once; later calls reuse the same instance.
            contentProvider = isWinterSeason() ? new ThemeResources() : new WinterTheme();
        }
        return contentProvider;
    }

    /**
     * Returns true whenever seasonal backgrounds are off. Otherwise it returns true only from
     * March 15 through November 14. For example, 20 November gives month 11 and day 20, so the
     * result is false, and 15 March gives true.
     */
    public static boolean isWinterSeason() {
        boolean result = true;
        if (isSeasonalBackground()) {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so the +1 makes January 1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            result = false;
            if (month >= 4 && month <= 10) {
                result = true;
            } else if (month == 11 && day < 15) {
                result = true;
            } else if (month == 3 && day >= 15) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param winter - flag to get winter categories
     * @return String[]
     */
    public static String[] getCategoryIds(final boolean winter) {
        String categoryIds = getString(
                winter ? R.string.map_content_panel_winter_category_ids :
                        R.string.map_content_panel_category_ids);

        // Returns null, not an empty array, when the content panel is off or the resource is
        // empty. A value of "a,b" gives {"a","b"}.
        return (Services.getMapPreferences().isContentPanelEnabled() &&
                (categoryIds != null) && categoryIds.length() > 0)
                ? categoryIds.split(",") : null;
    }

    public static boolean hasCategories() {
        // An empty summer list only counts as no categories if the winter list is also empty or
        // winter content is neither enabled nor selected.
        boolean hasCategories = true;
        String categoryIds = getString(R.string.map_content_panel_category_ids);
        if (categoryIds == null || categoryIds.length() <= 0) {
            hasCategories = false;
            if (getSettings().isWinterContentEnabled() || getSettings().isWinterContentSelected()) {
                categoryIds = getString(R.string.map_content_panel_winter_category_ids);
                hasCategories = !(categoryIds == null || categoryIds.length() <= 0);
            }
        }
        return hasCategories;
    }

    public static boolean hasCategoryIds() {
        return !"".equals(getString(R.string.map_content_panel_category_ids));
    }

    public static boolean isSeasonalBackground() {
        if (seasonalBackground == null) {
            seasonalBackground = getBoolean(R.bool.seasonal_background_image);
        }
        return seasonalBackground;
    }

    public static int getRowColor(int row) {
        // The comparison is made once, so the row colors can no longer be changed at runtime.
        if (alternatingRowColors == null) { // alternate only if the two row colors differ
            alternatingRowColors = ContextCompat.getColor(getContext(), getContentProvider().getEvenRowColorRes()) != ContextCompat.getColor(
                    getContext(), getContentProvider().getOddRowColorRes());
        }
        if (alternatingRowColors) {
            // Even rows, including row 0, get the even color. Row 3 gets the odd color.
            return row % 2 == 0 ? getContentProvider().getEvenRowColor() : getContentProvider().getOddRowColor();
        } else {
            return getContentProvider().getEvenRowColor();
        }
    }

    public static boolean isRegionFilter() {
        if (regionFilter == null) {
            regionFilter = getBoolean(R.bool.include_regionfilter);
        }
        return regionFilter;
    }

    public static boolean isWhatWhereFilter() {
        if (whatWhereFilter == null) {
            whatWhereFilter = getBoolean(R.bool.include_whatwherefilter);
        }
        return whatWhereFilter;
    }

    public static boolean isTourFilter() {
        if (tourFilter == null) {
            tourFilter = getBoolean(R.bool.enable_tour_filter);
        }
        return tourFilter;
    }

    public static boolean isAdmob() {
        if (admob == null) {
            admob = getBoolean(R.bool.include_admob);
        }
        return admob;
    }

    public static boolean isAudioGuide() {
        if (audioGuide == null) {
            audioGuide = getBoolean(R.bool.include_audioguide);
        }
        return audioGuide;
    }

    public static boolean isVideoGuide() {
        if (videoGuide == null) {
            videoGuide = getBoolean(R.bool.include_videoguide);
        }
        return videoGuide;
    }

    public static boolean isStartMapAtUserPosition() {
        if (startMapAtUserPosition == null) {
            startMapAtUserPosition = getBoolean(R.bool.start_map_at_user_position);
        }
        return startMapAtUserPosition;
    }

    public static LatLng getStartPoint() {
        // Throws NumberFormatException if the coordinate strings aren't numbers.
        double startpoint_lat = Double.parseDouble(getString(R.string.startpoint_lat));
        double startpoint_lon = Double.parseDouble(getString(R.string.startpoint_lon));
        return new LatLng(startpoint_lat, startpoint_lon);
    }

    public static int getZoomLevel() {
        // Falls back to zoom 12 and isn't cached, so each call reads the resource again.
        return getIntegerOrDefault(R.integer.zoom_level, 12);
    }

    public static boolean isTwitterEnabled() {
        if (twitterEnabled == null) {
            try {
                String consumer_key = getString(R.string.twitter_consumer_key);
                String consumer_secret = getString(R.string.twitter_secret_key);
                // Enabled only when both the consumer key and the secret are non-empty. A missing
                // resource caches false.
                twitterEnabled = consumer_key != null && consumer_key.length() > 0 &&
                        consumer_secret != null && consumer_secret.length() > 0;
            } catch (Resources.NotFoundException e) {
                twitterEnabled = false;
                e.printStackTrace();
            }
        }
        return twitterEnabled;
    }

    public static boolean hasFacebookId() {
        if (hasFacebookId == null) {
            hasFacebookId = getBoolean(R.bool.has_facebook_id);
        }
        return hasFacebookId;
    }

    public static boolean hasRouteGuide() {
        return getNavigationItems().findChildByUri("menu://tourPlannerAToB") != null;
    }

    public static boolean hasImpressum() {
        return getNavigationItems().findChildByUri("menu://impressum") != null;
    }

    public static boolean hasTrackRecorder() {
        return getNavigationItems().findChildByUri("menu://trackRecorder") != null;
    }

    public static boolean hasCommunity() {
        return getNavigationItems().findChildByUri("menu://community") != null;
    }

    public static boolean hasConditions() {
        return getNavigationItems().findChildByUri("menu://conditions") != null;
    }

    public static boolean hasSignErrorReport() {
        return getNavigationItems().findChildByUri("menu://signErrorReport") != null;
    }

    public static String getSignErrorReport() {
        // Throws NullPointerException when the menu has no such item; call hasSignErrorReport
        // first.
        return getNavigationItems().findChildByUri("menu://signErrorReport").getTitle();
    }

    public static boolean isTourPlannerEnabled() {
        return getNavigationItems().findChildByUri("menu://tourPlanner") != null;
    }

    public static String getTourPlanner() {
        // Throws NullPointerException when there is no tour planner item; check
        // isTourPlannerEnabled first.
        return getNavigationItems().findChildByUri("menu://tourPlanner").getTitle();
    }

    public static boolean hasAnyTourTool() {
        return hasTrackRecorder() || isTourPlannerEnabled() || hasCommunity();
    }

    public static boolean hasAltitudeCollector() {
        return getNavigationItems().findChildrenByUriPrefix("menu://altitudeCollector").size() > 0;
    }

    public static String getAltitudeCollectorSubject() {
        String altitudeCollectorSubject = getString(R.string.altitude_collector_subject);
        // A blank subject resource falls back to the title of the first altitude collector menu
        // item.
        if (!StringUtils.isNotBlank(altitudeCollectorSubject)) {
            altitudeCollectorSubject = getAltitudeCollectorUrl();
        }
        return altitudeCollectorSubject;
    }

    public static String getAltitudeCollectorUrl() {
        // get(0) throws when the menu has no altitudeCollector item, so callers should check
        // hasAltitudeCollector first.
        return getNavigationItems().findChildrenByUriPrefix("menu://altitudeCollector").get(0).getTitle();
    }

    /**
     * @return int or default to 500
     */
    public static int getAltitudeCollectorIndex() {
        int idx = 500;
        NavMenuItem navMenuItem = getNavigationItems().findDescendantByUri("menu://altitudeCollector");
        if (null != navMenuItem) {
            String navMenuItemUri = navMenuItem.getUri();
            // Takes the text after the last '/' in the found item's URI and parses it as an
            // integer. Without a matching item the default 500 stays.
            String substring = navMenuItemUri.substring(navMenuItemUri.lastIndexOf('/') + 1);
            idx = Integer.parseInt(substring);
        }
        return idx;
    }

    public static String getContentCollectorSubject() {

        String contentCollectorSubject = getString(R.string.content_collector_subject);

        if (null == contentCollectorSubject || contentCollectorSubject.trim().equals("")) {
            // Falls back to the first collector menu item's title. This throws if the menu has
            // none.
            contentCollectorSubject = getNavigationItems().findChildrenByUriPrefix("menu://collector").get(0).getTitle();
        }

        return contentCollectorSubject;
    }

    public static String getGeogameSubject(String gameId) {
        String geogameSubject = getString(R.string.geogame_subject);

        if (null == geogameSubject || geogameSubject.trim().equals("")) {
            // Only asks ApiClient for the game when the subject resource is blank. An unknown game
            // gives a null subject.
            ApiClient apiClient = ApiClient.getInstance(getContext());
            GeoGame geoGame = apiClient.getGeoGame(gameId);
            geogameSubject = (null != geoGame) ? geoGame.getTitle() : null;
        }
        return geogameSubject;
    }

    public static String getGeogameMailPage() {
        return AssetUtils.findLocalizedMedia(getContext(), "geogame_sendmail.html");
    }

    public static boolean hasGeogameEmail() {
        String emailAddress = getString(R.string.geogame_email_address);
        // Needs both a non-blank address and a localized mail page asset.
        return StringUtils.isNotBlank(emailAddress) && null != getGeogameMailPage();
    }

    public static NavMenuItem getAutostartCollector() {
        // Returns the first collector whose URI query contains "autostart=true", or null.
        for (NavMenuItem collector : getNavigationItems().findChildrenByUriPrefix("menu://collector")) {
            String query = QueryParams.getQueryPart(collector.getUri());
            if (null != query && query.contains("autostart=true")) {
                return collector;
            }
        }
        return null;
    }

    public static NavMenuItem getNavigationItems() {
        if (navigationItems == null) {
            String[] menuItems = getResources().getStringArray(R.array.navigationItems);
            // The menu is built once from the resource array and then shared by all the has- and
            // get- lookups above.
            navigationItems = UriNavigator.buildMenu(getContext(), menuItems);
        }
        return navigationItems;
    }

    public static boolean hasAdditionalMedia() {

        return getAdditionalMedia() != null && getAdditionalMedia().length > 0;
    }

    public static String[] getAdditionalMedia() {
        if (additionalMediaItems == null) {
            additionalMediaItems = getResources().getStringArray(R.array.additionalMedia);
        }
        return additionalMediaItems;
    }

    public static NavMenuItem getMenuMoreItems() {
        if (menuMoreItems == null) {
            String[] menuItems = getResources().getStringArray(R.array.menuMoreItems);
            menuMoreItems = UriNavigator.buildMenu(getContext(), menuItems);
            // The download item is added only when both additional media and the audio guide are
            // on.
            if (hasAdditionalMedia() && isAudioGuide()) {
                NavMenuItem dlAdditionalMedia = new NavMenuItem(getString(R.string.download_audio_title),
                        "menu://downloadAdditionalMedia", R.drawable.iconnav_btn_hinweise);
                menuMoreItems.insertChild(0, dlAdditionalMedia);
            }
            String lang = getAppConfig().getContentLanguage();
            String proj = getAppConfig().getProjectId();
            // Any content language other than "de" falls back to "en" for the privacy page.
            lang = lang.equals("de") ? lang : "en";
            String url = String.format(Locale.ENGLISH,
                    "https://mobile.zendelix.com/alpportal/%s/app-privacy.html?key=oashowcase&proj=%s&inlineScripts=true",
                    lang, proj);
            NavMenuItem datenschutz = new NavMenuItem(getString(R.string.data_privacy), url,
                    R.drawable.iconnav_btn_datenschutz);
            NavMenuItem acknowledgements = new NavMenuItem(getString(R.string.acknowledgements),
                    "file://Acknowledgements.html", R.drawable.iconnav_btn_license);
            NavMenuItem impressum = new NavMenuItem(getString(R.string.legal_notice),
                    "file://impressum.html", R.drawable.iconnav_btn_info);
            // Each insert goes to position 0, so the final order is legal notice,
            // acknowledgements, privacy, then the optional download item, then the resource items.
            menuMoreItems.insertChild(0, datenschutz);
            menuMoreItems.insertChild(0, acknowledgements);
            menuMoreItems.insertChild(0, impressum);
        }
        return menuMoreItems;
    }

    /**
     * @return App in Testing mode or normal
     */
    public static String getTestingServerUrl() {
        if (!testingServerLoaded) {
            try {
                // Set before reading, so later calls take the shortcut. The catch clears it so the
                // next call tries again.
                testingServerLoaded = true;
                String[] strings = getResources().getStringArray(R.array.navigationItems);
                String uri = UriNavigator.findUriWithPrefix(strings, "config://TestingServer/");
                if (uri != null) {
                    testingServerUrl = uri.replace("config://TestingServer/", "");
                } // else null all the way
            } catch (Resources.NotFoundException e) {
                testingServerLoaded = false;
                testingServerUrl = null;
                e.printStackTrace();
            }
        } // else already loaded -> shortcut
        return testingServerUrl;
    }

    public static boolean isTracing() {
        if (tracing == null) {
            tracing = getBoolean(R.bool.enable_tracing);
        }
        return tracing;
    }

    public static boolean isWeather() {
        if (weather == null) {
            weather = getBoolean(R.bool.enable_weather);
        }
        return weather;
    }

    public static boolean isAvalancheReports() {
        if (avalancheReports == null) {
            avalancheReports = getBoolean(R.bool.enable_avalanche_reports);
        }
        return avalancheReports;
    }

    public static boolean isProtectedAreas() {
        if (protectedAreas == null) {
            protectedAreas = getBoolean(R.bool.enable_protected_areas);
        }
        return protectedAreas;
    }

    public static boolean isGeogaming() {
        if (geogaming == null) {
            geogaming = getBoolean(R.bool.enable_geogaming);
        }
        return geogaming;
    }

    public static String getGeogameTitle() {
        NavMenuItem menuItem = getNavigationItems().findChildByUri("menu://geogames");
        if (menuItem == null) {
            // If no top-level geogames item exists, searches the whole tree. With neither, the
            // localized default title is used.
            menuItem = getNavigationItems().findDescendantByUri("geogame");
        }
        return (null == menuItem) ? getString(R.string.Quiztouren) : menuItem.getTitle();
    }

    public static boolean isNavigation() {
        if (navigation == null) {
            navigation = getBoolean(R.bool.include_navigation);
        }
        return navigation;
    }

    public static boolean isSpeechSynthesizer() {
        if (speechSynthesizer == null) {
            speechSynthesizer = getBoolean(R.bool.enable_navigation_speech_synthesizer);
        }
        return speechSynthesizer;
    }

    public static boolean isWearableConnectIq() {
        if (wearableConnectIq == null) {
            wearableConnectIq = getBoolean(R.bool.enable_wearable_support_connectiq);
        }
        return wearableConnectIq;
    }

    public static boolean isWearableAndroid() {
        if (wearableAndroid == null) {
            wearableAndroid = getBoolean(R.bool.enable_wearable_support_android);
        }
        return wearableAndroid;
    }

    public static boolean isAppStoreReviewRequests() {
        if (appStoreReviewRequests == null) {
            appStoreReviewRequests = getBoolean(R.bool.enable_app_store_review_requests);
        }
        return appStoreReviewRequests;
    }

    public static boolean isCommunityShareWithFriends() {
        if (communityShareWithFriends == null) {
            communityShareWithFriends = getBoolean(R.bool.community_enable_share_with_friends);
        }
        return communityShareWithFriends;
    }

    public static boolean canCreateCurrentConditions() {
        if (canCreateCurrentConditions == null) {
            canCreateCurrentConditions = getBoolean(R.bool.community_can_create_current_conditions);
        }
        // The flag is cached, but the community and conditions menu checks run again on every
        // call.
        return hasCommunity() && hasConditions() && canCreateCurrentConditions;
    }

    public static boolean canCreateTours() {
        if (canCreateTours == null) {
            canCreateTours = getBoolean(R.bool.community_can_create_tours);
        }
        // Also requires a community menu entry, checked on each call.
        return hasCommunity() && canCreateTours;
    }

    public static boolean isTourPlannerMenu() {
        return isTourPlannerEnabled();
    }

    public static boolean canManageBaskets() {
        if (canManageBaskets == null) {
            canManageBaskets = getBoolean(R.bool.community_can_add_and_delete_baskets);
        }
        return canManageBaskets;
    }

    public static boolean hasPdfExtendedLayout() {
        if (pdfExtendedLayout == null) {
            pdfExtendedLayout = getBoolean(R.bool.community_pdf_extended_layout_options);
        }
        return pdfExtendedLayout;
    }

    public static boolean isCallDelegateAfterUpdates() {
        if (callDelegateAfterUpdates == null) {
            callDelegateAfterUpdates = getBoolean(R.bool.call_delegate_after_asynchronous_updates);
        }
        return callDelegateAfterUpdates;
    }

    public static boolean hutCommentsDisabled() {
        if (hutCommentsDisabled == null) {
            hutCommentsDisabled = getBoolean(R.bool.disable_hut_comments);
        }
        return hutCommentsDisabled;
    }

    public static boolean isAugmentedReality() {
        if (augmentedReality == null) {
            augmentedReality = getBoolean(R.bool.show_augmented_reality);
        }
        return augmentedReality;
    }

    public static boolean isMyMap() {
        if (myMap == null) {
            myMap = getBoolean(R.bool.show_my_map);
        }
        return myMap;
    }

    public static int getRegionTreeLevel() {
        if (regionTreeLevel == null) {
            // Defaults to level 1 when the integer resource is missing.
            regionTreeLevel = getIntegerOrDefault(R.integer.region_tree, 1);
        }
        return regionTreeLevel;
    }

    public static int getObjectListPreselectedItem() {
        if (objectListPreselectedItem == null) {
            objectListPreselectedItem = getIntegerOrDefault(R.integer.object_list_preselected_item, 0);
        }
        return objectListPreselectedItem;
    }

    public static boolean isAlwaysShowStartMessage() {
        if (alwaysShowStartMessage == null) {
            alwaysShowStartMessage = getBoolean(R.bool.always_always_show_app_start_message);
        }
        return alwaysShowStartMessage;
    }

    public static boolean hasAppStartMessage() {
        return getAppStartMessage() != null;
    }

    public static String getAppStartMessage() {
        String appStartMessage = null;
        String text = null;
        try {
            text = getString(R.string.app_start_message);
            // An empty localized message falls back to the German resource by using a context
            // whose locale is set to German.
            if (text == null || text.length() <= 0) {
                // fall back to the German message
                Configuration defaultConfiguration = new Configuration(MyApplication.getAppResources().getConfiguration());
                defaultConfiguration.setLocale(Locale.GERMAN);
                Context context = MyApplication.getAppContext().createConfigurationContext(defaultConfiguration);
                text = context.getResources().getString(R.string.app_start_message);
            }
            // Empty text becomes null, and so does a missing resource (caught below), which makes
            // hasAppStartMessage false.
            appStartMessage = (null == text || text.length() <= 0) ? null : text;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return appStartMessage;
    }

    public static boolean isAlpenvereinAktiv() {
        return "alpenvereinaktiv".equals(getAppConfig().getApiKey());
    }
}
