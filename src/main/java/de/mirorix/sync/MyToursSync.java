/*
 * Synchronizes the user's own tours and points of interest with the community service and the
 * local ApiClient cache. Single items are fetched, created, attached to or given an image through
 * requests whose JSON reply is turned into a DetailedTourOrPoi, and any non-success reply raises
 * SyncFailedException. The basket pass fetches the ids changed since the cache's stored
 * modified-since value, loads their details from the cache and then refreshes the basket, while
 * removeStaleIds and saveItems bring the stored ids and cached items in line with the web. Longer
 * operations take a TourSynchronizer and stop once it reports cancellation.
 */
package de.mirorix.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.IdList;
import de.mirorix.objects.Images;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MyToursSync extends BasketSyncBase  {
    /**
     * Local cache used to load, save and refresh items and to read the modified-since value.
     */
    private ApiClient cache;

    public MyToursSync(Context context) {
        super(context);
        this.cache = ApiClient.getInstance(context);
    }

    public DetailedTourOrPoi loadTourOrPoi(String id) throws SyncFailedException {
        // A null first reply skips the geometry request, so that request is sent only for an item
        // that was found.
        DetailedTourOrPoi item = executeRequestForPoi(ApiRequest.get(this.getClient().tourUrl(id)));

        if (item != null) {
            // the geometry is requested separately
            DetailedTourOrPoi geoItem = executeRequestForPoi(ApiRequest.get(this.getClient().tourGeometryUrl(id)));

            // Without a geometry reply the item is returned with its geo JSON unchanged.
            if (geoItem != null) {
                item.setGeoJson(geoItem.getGeoJson());
            }
        }

        return item;
    }

    /**
     * Null when logged out or when the reply carries no JSON.
     */
    public IdList fetchIdList() throws SyncFailedException {
        ApiRequest request = ApiRequest.get(this.getClient().userToursUrl());
        return fetchAndParse(IdList.class, request);
    }

    /**
     * Drops every stored id that the web list lacks and rewrites the stored set only if something
     * was removed; for example stored {a,b,c} and web {a,c} give deleted {b} and store {a,c}.
     */
    public void removeStaleIds(TourSynchronizer sync, IdList webTourIds) {
        if(webTourIds != null && !sync.isCancelled()) {
            Set<String> localIds = loadStoredIds();
            Set<String> deletedIds = new HashSet<>();
            Iterator<String> idIterator = localIds.iterator();

            while (idIterator.hasNext()) {
                String id = idIterator.next();
                if (!webTourIds.contains(id)) {
                    deletedIds.add(id);
                }
            }

            // The cancel flag is checked again after the scan, so a cancel during it still
            // prevents the write.
            if(!sync.isCancelled() && localIds.removeAll(deletedIds)) {
                replaceStoredIds(localIds);
            }
        }

    }

    /**
     * Returns an empty list on cancel or when there is no usable id list. The basket is refreshed
     * after the items are loaded, even when the list holds no ids, but not on cancel.
     */
    public List<DetailedTourOrPoi> loadBasketItems(TourSynchronizer sync) throws SyncFailedException {
        ArrayList<DetailedTourOrPoi> items = new ArrayList<DetailedTourOrPoi>();
        IdList idList = sync.isCancelled() ? null : fetchBasketIdList();

        if(idList != null) {
            if(idList.hasIds() && !sync.isCancelled()) {
                Set<DetailedTourOrPoi> loaded = cache.loadDetailedTourOrPois(idList.getIdList());
                // A null result from the cache returns the empty list without refreshing the
                // basket.
                if (loaded == null) {
                    return items;
                }
                items.addAll(loaded);
            }
            if(!sync.isCancelled()) {
                cache.refreshBasket(getBasketType());
            }
        }

        return items;
    }

    /**
     * Creation uses PUT on the edit URL, while attach and image updates use POST on the item's own
     * URL.
     */
    public DetailedTourOrPoi createTourOrPoi(DetailedTourOrPoi item) throws SyncFailedException {
        ApiRequest req = ApiRequest.put(this.getClient().tourEditUrl(), buildPoiCreateJson(item));

        return executeRequestForPoi(req);
    }

    public DetailedTourOrPoi attachTourOrPoi(String updateItemId, DetailedTourOrPoi item) throws SyncFailedException {
        ApiRequest req = ApiRequest.post(this.getClient().tourUrl(updateItemId), buildPoiJson(item));

        return executeRequestForPoi(req);
    }

    public DetailedTourOrPoi addImageToPoi(DetailedTourOrPoi item, Images.Image image, String userId) throws SyncFailedException {
        ApiRequest req = ApiRequest.post(this.getClient().tourUrl(item.getId()), buildImagePoiJson(item, image, userId));

        return executeRequestForPoi(req);
    }

    /**
     * Every item is saved with the content language read once at the start; null items are skipped
     * and a cancel stops the loop at the next item.
     */
    public void saveItems(TourSynchronizer sync, List<DetailedTourOrPoi> items) {
        if(items != null && !sync.isCancelled()) {
            String locale = getCurrentLocale();

            for(DetailedTourOrPoi item : items) {
                if(item != null && !sync.isCancelled()) {
                    cache.saveTourOrPoi(item, locale);
                }
            }
        }
    }

    public boolean isItemInBasket(String id) {
        boolean isInBasket = false;
        ApiRequest request = ApiRequest.delete(this.getClient().tourUrl(id));

        if (Services.getCommunityManager().isLoggedIn()) {
            ApiResponse response = getClient().execute(request);

            if (response != null && response.isSuccess()) {
                isInBasket = true;
            }
        }

        return isInBasket;
    }

    @Override
    protected BasketType getBasketType() {
        return BasketType.MYTOURS;
    }

    private IdList fetchBasketIdList() throws SyncFailedException {
        // The value the cache keeps for this basket type is placed into the modified-since URL.
        String locale = cache.getModifiedSince(getBasketType());
        ApiRequest request = ApiRequest.get(this.getClient().userToursModifiedUrl(locale));
        return fetchAndParse(IdList.class, request);
    }

    private JSONObject buildPoiJson(DetailedTourOrPoi item) {
        return PoiJsonBuilder.poiWithImagesToJson(item);
    }

    private JSONObject buildImagePoiJson(DetailedTourOrPoi item, Images.Image image, String userId) {
        return PoiJsonBuilder.poiWithImageToJson(item, image, userId);
    }

    /**
     * Erzeugt ein JSON-Objekt für das Anlegen eines POIs
     * @return POI als JSON
     */
    private JSONObject buildPoiCreateJson(DetailedTourOrPoi item) {
        return PoiJsonBuilder.poiToJson(item);
    }

    /**
     * Returns null when the reply has no JSON, fails to parse, or parses without an id; parse
     * errors only print a stack trace, and non-success replies never get here because
     * executeRequest throws.
     */
    private DetailedTourOrPoi executeRequestForPoi(ApiRequest request) throws SyncFailedException {
        ApiResponse response = executeRequest(request);
        DetailedTourOrPoi result = null;

        if ((response != null) && response.hasJson()) {
            Gson gson = new GsonBuilder().create();
            DetailedWebTourOrPoi webTour = null;
            try {
                webTour = gson.fromJson(response.getBodyString(), DetailedWebTourOrPoi.class);
                if (webTour != null && webTour.getId() != null) {
                    result = webTour.transform();
                }
            } catch (com.google.gson.JsonSyntaxException exception) {
                exception.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Unlike fetchAndParse, this sends the request without checking the login state.
     */
    private ApiResponse executeRequest(ApiRequest request) throws SyncFailedException {
        ApiResponse response = this.getClient().execute(request);

        if(!response.isSuccess()) {
            throw new SyncFailedException(response.getStatusMessage());
        }

        return response;
    }
}
