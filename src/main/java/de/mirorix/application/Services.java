/*
 * Static factory that hands out preference and helper objects bound to the application context
 * from MyApplication. Each call builds a new instance and nothing is cached, so state lives in the
 * underlying stores rather than in these objects.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.settings.UnitPreferences;

import de.mirorix.community.CommunityManager;
import de.mirorix.filter.FilterFactory;

public class Services {

	public static AppPreferences getAppPreferences() {
		return new AppPreferences(getAppContext());
	}

	public static DownloadPreferences getDownloadPreferences() {
		return new DownloadPreferences(getAppContext());
	}

    public static OfflineSettings getMapPreferences() {
        return new OfflineSettings(getAppContext());
    }

    public static OfflineStorageSettings getCachePreferences() {
		return new OfflineStorageSettings(getAppContext());
    }

    public static CollectionPreferences getCollectionPreferences() {
        return new CollectionPreferences(getAppContext());
    }

	public static FavoritesPreferences getFavoritesPreferences() {
		return new FavoritesPreferences(getAppContext());
	}

	public static CommunityPreferences getCommunityPreferences() {
		return new CommunityPreferences(getAppContext());
	}

	public static CommunityManager getCommunityManager() {
		return createCommunityManager(getAppContext());
	}

	/**
	 * Takes an explicit context, for callers that need one other than the application context used
	 * by getCommunityManager.
	 */
	public static CommunityManager createCommunityManager(Context context) {
		return new CommunityManager(context);
	}

    public static PdfLayoutPreferences getAccountPreferences() {
        return new PdfLayoutPreferences(getAppContext());
    }

   /**
    * Go by the return types here: getTourPreferences yields a MapPreferences, getGroupPreferences
    * a RoutingPreferences, getRoutePreferences a PicturePreferences and getRegionPreferences a
    * RouteGuidancePreferences.
    */
   public static MapPreferences getTourPreferences() {
	   return new MapPreferences(getAppContext());
   }

    public static RoutingPreferences getGroupPreferences() {
        return new RoutingPreferences(getAppContext());
    }

    public static PicturePreferences getRoutePreferences() {
        return new PicturePreferences(getAppContext());
    }

    public static RouteGuidancePreferences getRegionPreferences() {
        return new RouteGuidancePreferences(getAppContext());
    }

    /**
     * UnitSetting reads and stores the distance and temperature unit systems through the
     * UnitPreferences returned here.
     */
    public static UnitPreferences getUsageTracker() {
        return new UnitPreferences(getAppContext());
    }

    public static FilterFactory getTrackStore() {
		return new FilterFactory(getAppContext());
	}

	/**
	 * Passes name unchanged to NamedPreferences, together with the application context.
	 */
	public static NamedPreferences getNamedPreferences(String name) {
		return new NamedPreferences(getAppContext(), name);
	}

	private static Context getAppContext() {
		return MyApplication.getAppContext();
	}
}
