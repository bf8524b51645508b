package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.community.ProfileManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.IdList;

import java.io.SyncFailedException;

/**
 * Special object to sync the user's purchases
 */
public class PurchasesSync extends BasketSyncBase {

    public PurchasesSync(Context context) {
        super(context);
    }

    /**
     * Key under which the objects of a (top tip) category are cached: its category file.
     */
    public static String getCacheKey(String categoryId) {
        return ApiClient.getCategoryFileName(categoryId);
    }

    /**
     * Synchronizes the ids of the user's purchases.
     */
    public void syncPurchases(MediaSyncTask syncAdapter) throws SyncFailedException {
        // check the user details - this will throw an exception if the user
        // is not logged in or the profile can't be loaded
        checkProfile();

        // fetch the purchased ids from the server
        IdList serverIds = null;
        // serverIds stays null when purchase sync is off or the sync was cancelled, and the
        // replace below is then skipped.
        if (Services.getCommunityManager().isPurchaseSyncEnabled() && !syncAdapter.isCancelled()) {
            serverIds = fetchPurchaseIds();
        }

        // while the user is logged in, replace any local ids with the list of online ids
        if (Services.getCommunityManager().isLoggedIn() && serverIds != null && !syncAdapter.isCancelled()) {
            replaceStoredIds(serverIds.getStringSet());
        }
    }

    /**
     * @return the purchases basket type
     */
    @Override
    protected BasketType getBasketType() {
        return BasketType.OWNPURCHASES;
    }


    /**
     * Reloads the user's community profile
     *
     * @throws SyncFailedException if the user is not logged in or the profile can't be loaded
     */
    private void checkProfile() throws SyncFailedException {
        // The profile is reloaded only when logged in; a null result counts as failure.
        if (!Services.getCommunityManager().isLoggedIn()
                || new ProfileManager(MyApplication.getAppContext()).reloadProfile() == null) {
            throw new SyncFailedException("Failed to update the user's community profile");
        }
    }

    /**
     * Retrieve the ids of the user's purchases from the server
     *
     * @return the user's purchased ids
     * @throws SyncFailedException if we can't contact the service
     */
    private IdList fetchPurchaseIds() throws SyncFailedException {
        return fetchAndParse(IdList.class, ApiRequest.get(getClient().purchasesUrl()));
    }

}
