/*
 * Talks to the community server's basket endpoints to list, fetch, create and change baskets of
 * content ids. Every request passes through executeRequest, which does nothing and returns null
 * when no user is logged in, throws SyncFailedException on a failed response and otherwise parses
 * any JSON body with Gson into the requested class. loadBaskets and findOrCreateBasket first fetch
 * the basket list and then issue further requests; syncBasket chains create and item requests for
 * one local basket.
 */
package de.mirorix.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.zendelix.framework.util.StringUtils;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityUrls;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.WebBasket;
import de.mirorix.objects.WebBasketList;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketClient {

    /**
     * Builds the basket URLs and executes the requests; created once per client from the given
     * context.
     */
    private CommunityUrls communityService;

    public BasketClient(final Context context) {
        communityService = new CommunityUrls(context);
    }

    /**
     * Returns null, not an empty list, when the basket list is unavailable, either because no user
     * is logged in or because the response had no JSON body. Otherwise one extra request runs per
     * listed basket, so three baskets cost four requests.
     */
    public ArrayList<WebBasket> loadBaskets() throws SyncFailedException {
        WebBasketList webBasketList = fetchBasketList();
        ArrayList<WebBasket> baskets = null;
        if (webBasketList != null) {
            WebBasket contentBasket = null;
            baskets = new ArrayList<>();
            for (WebBasket webBasket : webBasketList.getBaskets()) {
                // Entries that are null or have a blank id are dropped; a basket whose content
                // fetch returns nothing or reports no content is still added, just without content
                // ids copied in.
                if (webBasket != null && StringUtils.isNotBlank(webBasket.getId())) {
                    contentBasket = fetchBasket(webBasket.getId());
                    if (contentBasket != null && contentBasket.hasContent()) {
                        webBasket.setContentIds(contentBasket.getContentIds());
                    }
                    baskets.add(webBasket);
                }
            }
            AppLog.info(getClass(), baskets.size() + " baskets loaded");
        }
        return baskets;
    }

    /**
     * Looks a basket up by title through getByTitle and posts a new one, carrying the given ids as
     * items, only when none matches. Returns null without posting when the list cannot be fetched.
     */
    public WebBasket findOrCreateBasket(String title, Set<String> ids) throws SyncFailedException {
        WebBasket result = null;
        WebBasketList baskets = fetchBasketList();
        if (baskets != null) {
            result = baskets.getByTitle(title);
            if (result == null) {
                result = executeRequest(WebBasket.class, ApiRequest.post(communityService.basketUrl(), buildBasketJson(null, title, ids)));
            }
        }
        return result;
    }

    /**
     * Steps run in a fixed order, and each later non-null response replaces the earlier result, so
     * the returned basket reflects the last call that returned a body. A failing step throws
     * SyncFailedException and stops the ones after it. A basket without a web id is created under
     * its local id instead, and none of the item steps run.
     */
    public WebBasket syncBasket(SyncBasket basket) throws SyncFailedException {
        WebBasket result = null;
        if (basket.hasWebId()) {
            // A custom basket is first created under its web id with its title; a blank title
            // skips this step.
            if (basket.isCustom()) {
                // create custom
                String key = basket.getTitle();
                if (StringUtils.isNotBlank(key)) {
                    result = createBasket(basket.getWebId(), key);
                }
            }

            // update basket
            String removedIds = basket.getRemovedIdsString();
            if (StringUtils.isNotBlank(removedIds)) {
                WebBasket resultNew = updateBasket(basket.getWebId(), removedIds);
                if (resultNew != null) {
                    result = resultNew;
                }
            }

            // delete basket item
            String syncedIds = basket.getSyncedIdsString();
            if (StringUtils.isNotBlank(syncedIds)) {
                WebBasket resultNew = deleteBasketItem(basket.getWebId(), syncedIds);
                if (resultNew != null) {
                    result = resultNew;
                }
            }

            // set newest id
            if (result != null) {
                // Overwrites the id of whichever response won with the web id, so callers see the
                // server id of this basket; result stays null when every step was skipped or
                // returned no body.
                result.setId(basket.getWebId());
            }
        } else {
            // create
            result = createBasket(basket.getLocalId(), basket.getTitle());
        }
        return result;
    }

    /**
     * Unlike executeRequest this never throws: it yields true only when a user is logged in and
     * the response is non-null and successful, and false in every other case.
     */
    public boolean hasBasket(String id) {
        boolean result = false;
        ApiRequest req = ApiRequest.delete(communityService.basketItemUrl(id));
        if (Services.getCommunityManager().isLoggedIn()) {
            ApiResponse response = communityService.execute(req);
            if (response != null && response.isSuccess()) {
                result = true;
            }
        }
        return result;
    }

    public WebBasket fetchBasket(String id) throws SyncFailedException {
        return executeRequest(WebBasket.class, ApiRequest.get(communityService.basketItemUrl(id)));
    }

    public WebBasket createBasket(String id, String title) throws SyncFailedException {
        return executeRequest(WebBasket.class,
                ApiRequest.put(communityService.basketItemUrl(id), buildBasketJson(id, title, null)));
    }

    public WebBasket updateBasket(String id, String addId) throws SyncFailedException {
        return executeRequest(WebBasket.class,
                ApiRequest.put(communityService.basketAddUrl(id, addId), new JSONObject()));
    }

    public WebBasket deleteBasketItem(String id, String itemId) throws SyncFailedException {
        return executeRequest(WebBasket.class, ApiRequest.get(communityService.basketRemoveUrl(id, itemId)));
    }

    private WebBasketList fetchBasketList()
            throws SyncFailedException {
        return executeRequest(WebBasketList.class, ApiRequest.get(communityService.basketUrl()));
    }

    /**
     * A successful response without JSON yields null, the same as the logged-out case, so callers
     * cannot tell the two apart. A new Gson instance is built per call.
     */
    private <T> T executeRequest(Class<T> cls, ApiRequest req) throws SyncFailedException {
        T result = null;
        if (Services.getCommunityManager().isLoggedIn()) {
            ApiResponse response = communityService.execute(req);
            if (!response.isSuccess()) {
                throw new SyncFailedException(response.getStatusMessage());
            }
            if (response.hasJson()) {
                Gson gson = new Gson();
                result = gson.fromJson(response.getBodyString(), cls);
            }
        }
        return result;
    }

    /**
     * Produces {"id":..,"title":..,"item":[..]}: id is left out when null and item when the set is
     * null or empty. A JSONException is only printed, and the object built so far is still
     * returned.
     */
    private static JSONObject buildBasketJson(String id, String title, Set<String> ids) {
        JSONObject obj = new JSONObject();
        try {
            if (id != null) {
                obj.put("id", id);
            }
            obj.put("title", title);
            if (ids != null && ids.size() > 0) {
                obj.put("item", buildItemsJson(ids));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Each id becomes its own {"id": id} object; positions follow the set's iteration order, so
     * for a HashSet the order is not fixed.
     */
    private static JSONArray buildItemsJson(Set<String> ids) {
        JSONArray items = new JSONArray();
        try {
            int index = 0;
            for (String id : ids) {
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                items.put(index, obj);
                index++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

}
