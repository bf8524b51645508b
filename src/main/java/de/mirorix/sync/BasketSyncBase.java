/*
 * Base for basket synchronizers that call the community service and mirror one basket's ids in
 * ContentManager favorites. Subclasses name their basket through getBasketType, and every network
 * and storage helper here first checks that the community user is logged in, otherwise doing
 * nothing or returning null. fetchAndParse turns a successful JSON reply into the requested class
 * with Gson, while a non-success reply aborts with SyncFailedException carrying the status
 * message.
 */
package de.mirorix.sync;

import android.content.Context;

import com.google.gson.Gson;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityUrls;
import de.mirorix.objects.BasketType;

import java.io.SyncFailedException;
import java.util.Set;

public abstract class BasketSyncBase {
    private CommunityUrls client;
    private ContentManager basketStorage;

    public BasketSyncBase(Context context) {
        this.client = new CommunityUrls(context);
        this.basketStorage = ContentManager.getInstance(context);
    }

    protected CommunityUrls getClient() {
        return this.client;
    }

    abstract protected BasketType getBasketType();

    protected <T> T fetchAndParse(Class<T> cls, ApiRequest req) throws SyncFailedException {
        T data = null;

        // When logged out no request is sent and null is returned, the same result as a successful
        // reply without JSON.
        if(Services.getCommunityManager().isLoggedIn()) {
            ApiResponse response = this.client.execute(req);

            if(!response.isSuccess()) {
                throw new SyncFailedException(response.getStatusMessage());
            }

            if(response.hasJson()) {
                Gson gson = new Gson();
                data = gson.fromJson(response.getBodyString(), cls);
            }
        }

        return data;
    }

    /**
     * Clears first so stored ids absent from remoteIds do not survive; does nothing while logged
     * out.
     */
    protected void replaceStoredIds(Set<String> remoteIds) {
        if(Services.getCommunityManager().isLoggedIn()) {
            final String basketId = getBasketType().getId();

            this.basketStorage.clearFavorites(basketId);
            this.basketStorage.saveFavoriteIds(basketId, remoteIds);
        }
    }

    /**
     * Liefert die im Client gespeicherten Merkliste-IDs zurueck
     * Der Fall, dass NULL zurueckgeliefert wird, erfolgt nur, falls man nicht eingeloggt ist
     * @return IDs als Set
     */
    protected Set<String> loadStoredIds() {
        return Services.getCommunityManager().isLoggedIn() ? this.basketStorage.getFavoriteIds(getBasketType().getId()) : null;
    }

    /**
     * Content language from the app config, used as the locale when items are saved to the cache.
     */
    protected static String getCurrentLocale() {
        return AppSettings.getAppConfig().getContentLanguage();
    }
}
