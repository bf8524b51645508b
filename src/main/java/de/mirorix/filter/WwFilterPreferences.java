/*
 * Stores one selected category and one selected region, each as an id and a display name, plus a
 * history of recent searches. The preference file name includes the tree type's name, so each type
 * keeps its own values. The setters write both keys of a pair in one edit and return this for
 * chaining. addSearch rewrites the history string with the new search in front, and
 * getRecentRegions parses that same string and maps its ids onto region objects.
 */
package de.mirorix.filter;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.helpers.AppLog;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the selected category and region filter and the recently searched regions.
 * The values are stored per tree type, i.e. one preference file per type.
 */
public class WwFilterPreferences extends BasePreferences  {

    public WwFilterPreferences(Context context, TreeType gttType) {
        super(context, "preferences_ww_filter_" + gttType.name());
    }

    public String getCategoryIds() {
        return getString("selected_category_ids", null);
    }

    public String getCategoryName() {

        return getString("selected_category_name", null);
    }

    public String getRegionId() {
        return getString("selected_region_id", null);
    }

    public String getRegionName() {
        return getString("selected_region_name", null);
    }

    /**
     * @param id the new id for the filter
     * @param name the name to display in the userinterface
     * @return the updated preferences object
     */
    public WwFilterPreferences setCategory(String id, String name) {
        preferences().edit()
                .putString("selected_category_ids", id)
                .putString("selected_category_name", name)
                .apply();
        return this;
    }

    public WwFilterPreferences setRegion(String id, String name) {
        preferences().edit()
                .putString("selected_region_id", id)
                .putString("selected_region_name", name)
                .apply();
        return this;
    }

    /**
     * Keeps one Preference in the format id1_name1&id2_name2&... with the new search first,
     * followed by at most 19 earlier searches with other ids.
     */
    public WwFilterPreferences addSearch(String searchId, String searchTitle) {
        // Tracks the ids already written so that each id appears only once. The new search id goes
        // in first, so an older entry with the same id is dropped.
        HashSet<String> hashSet = new HashSet<String>();
        String lastSearched = getString(LAST_SEARCHED, "");
        // With nothing stored, the empty string splits into one empty token, which the id check
        // below skips.
        String[] lastSearchItems = lastSearched.split("&");
        StringBuilder builder = new StringBuilder();
        builder.append(searchId);
        hashSet.add(searchId);
        if (searchTitle != null && searchTitle.length() > 0) {
            builder.append("_").append(searchTitle);
        }
        for (int i = 0; i < lastSearchItems.length; i++) {
            // Only the first 19 stored tokens are looked at, before duplicates are removed, so the
            // result holds at most 20 entries. Example: stored "5_Foo&7_Bar" and addSearch("7",
            // "Baz") builds "7_Baz&5_Foo".
            if (i < 19) {
                // Only the text between the first and second underscore is kept as the title, so a
                // title containing "_" is cut at that point.
                String[] params = lastSearchItems[i].split("_");
                if (params.length > 0 && params[0].length() > 0) {
                    String id1 = params[0];
                    if (!hashSet.contains(id1)) {
                        builder.append("&").append(id1);
                        hashSet.add(id1);
                        if (params.length > 1) {
                            builder.append("_").append(params[1]);
                        }
                    }
                }
            }
        }
        putString(LAST_SEARCHED, builder.toString());
        AppLog.error(getClass(), "Stored: " + builder.toString());
        return this;
    }


    private static final String LAST_SEARCHED = "last_searched";

    /**
     *
     * @param allRegions the local list of Geocoder Regions to search against
     * @return the regions of the recent searches, in the order of the searches
     */
    public List<Region> getRecentRegions(List<Region> allRegions) {
        ArrayList<Region> regions = new ArrayList<Region>();

        String lastSearched = getString(LAST_SEARCHED, "");
        // Each token is either id or id_title, in the form written by addSearch.
        String[] lastSearchItems = lastSearched.split("&");
        AppLog.error(getClass(), "lastSearchItems: " + Arrays.toString(lastSearchItems));

        Outer:
        for (int i = 0; i < lastSearchItems.length; i++) {
            String[] params = lastSearchItems[i].split("_");

            // ignore completely the token if id is missing
            if (params.length > 0 && params[0].length() > 0) {
                // The title is null when the token holds only an id.
                String tvi = params.length > 1 ? params[1] : null;
                // A token whose id matches no region in allRegions is dropped. The labelled
                // continue stops at the first matching region, so each token adds at most one
                // entry and the history order is kept.
                for (Region gg : allRegions) {
                    if (gg.getId().equals(params[0])) {
                        regions.add(new GeocoderRegion(gg, tvi)); continue Outer;
                    }
                }
            }
        }
        return regions;
    }
}
