/*
 * Refreshes the user's condition POIs from the server in two stages: it fetches the full list of
 * condition ids and hands them to replaceStoredIds, then fetches only the POIs named in the change
 * basket and stores each one under the current locale. Nothing is replaced or stored unless a user
 * is logged in and the id list was returned.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.IdList;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConditionSyncTask extends BasketSyncBase {

    private ApiClient apiClient;

    public ConditionSyncTask(Context context) {
        super(context);
        apiClient = ApiClient.getInstance(context);
    }

    /**
     * When cancellation is seen before fetchConditions, contentBaskets stays null and
     * storeConditions then stores nothing, so cancelling between steps still skips the writes.
     */
    public void syncConditions(PoiSyncTask syncAdapter) throws SyncFailedException {
        IdList serverIds = null;
        if (!syncAdapter.isCancelled()) {
            // fetch condition id list
            serverIds = fetchConditionList();
        }
        if (Services.getCommunityManager().isLoggedIn() && serverIds != null && !syncAdapter.isCancelled()) {
            replaceStoredIds(serverIds.getStringSet());

            List<DetailedTourOrPoi> contentBaskets = null;
            // fetch modified conditions
            if (!syncAdapter.isCancelled()) {
                contentBaskets = fetchConditions();
            }
            storeConditions(contentBaskets);

        }
    }

    @Override
    protected BasketType getBasketType() {
        return BasketType.MYCONDITIONS;
    }

    private IdList fetchConditionList() throws SyncFailedException {
        return fetchAndParse(IdList.class, ApiRequest.get(getClient().userConditionsUrl()));
    }

    private IdList fetchConditionIdList() throws SyncFailedException {
        String basketKey = apiClient.getBasketKey(getBasketType());
        return fetchAndParse(IdList.class, ApiRequest.get(getClient().userConditionsModifiedUrl(basketKey)));
    }

    /**
     * Returns an empty list, never null, when there are no changes. When fetchPois returns null
     * the method returns early, so the change basket is not cleared and the same ids are requested
     * again on the next run.
     */
    private List<DetailedTourOrPoi> fetchConditions() throws SyncFailedException {
        List<DetailedTourOrPoi> result = new ArrayList<>();
        IdList basketIdList = fetchConditionIdList();
        if (basketIdList != null) {
            // The change basket is cleared whenever an id list is returned, even an empty one, and
            // after the POIs are fetched.
            if (basketIdList.hasIds()) {
                Set<DetailedTourOrPoi> pois = apiClient.fetchPois(basketIdList.getIdList());
                if (pois == null) {
                    return result;
                }
                result.addAll(pois);
            }
            apiClient.clearBasket(getBasketType());
        }
        return result;
    }

    /**
     * Null entries are skipped; the locale is read once, so every POI in one run is stored under
     * the same language.
     */
    private void storeConditions(List<DetailedTourOrPoi> contents) {
        if (contents != null) {
            String currentLang = getCurrentLocale();
            for (DetailedTourOrPoi detailed : contents) {
                if (detailed != null) {
                    apiClient.storePoi(detailed, currentLang);
                }
            }
        }
    }

}
