/*
 * Stores basket definitions in a named preferences file and each basket's content ids as
 * ContentManager favorites. A basket's scalar fields and pending id sets are kept as a set of
 * strings, each prefixed with a one-digit field code, under a key built from the basket id; custom
 * basket ids live in a separate set and are numbered from a persisted counter. Saving writes that
 * set, then replaces the stored favorites with the basket's content and added ids and, if removed
 * ids are pending, refreshes those items through ApiClient on a background thread. Loading
 * reverses the encoding and can merge the stored favorite ids back into the basket.
 */
package de.mirorix.sync;

import android.content.Context;

import com.zendelix.async.ThreadUtils;
import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Ooi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BasketPreferences extends BasePreferences {
    private static final String PREFERENCES_NAME = "BASKET_PREFERENCES";
    private static final String CUSTOM_BASKET_IDS = "custom_basket_ids";
    private static final String CUSTOM_BASKET_NEXT_ID = "custom_basket_next_id";
    /**
     * Format key in which %s is replaced by the basket's local id, giving one preference entry per
     * basket.
     */
    private static final String BASKET_DEFINITION = "basket_definition_%s";

    private ContentManager basketStorage;
    private ApiClient cache;

    public BasketPreferences(Context context) {
        super(context, PREFERENCES_NAME);
        this.cache = ApiClient.getInstance(context);
        this.basketStorage = ContentManager.getInstance(context);
    }

    public Set<String> getAllBasketIds() {
        // The result holds the custom ids plus the id of every default basket; an id in both
        // appears once because the result is a set.
        Set<String> baskets = getCustomBasketIds();

        for(BasketType basket : BasketType.defaultBaskets()) {
            baskets.add(basket.getId());
        }

        return baskets;
    }

    public Set<String> getCustomBasketIds() {
        return getStringSet(CUSTOM_BASKET_IDS, new HashSet<String>());
    }

    public SyncBasket getBasket(String basketId) {
        return loadBasket(basketId, true);
    }

    public String addBasket(SyncBasket basket) {
        // The counter is advanced here before the basket is stored, so every call uses up a
        // number.
        String basketId = nextCustomBasketId();
        Set<String> basketIds = getCustomBasketIds();

        basketIds.add(basketId);
        saveCustomBasketIds(basketIds);

        // The generated id replaces any local id the basket already had, and saveBasket stores it
        // under that id.
        basket.setLocalId(basketId);
        return saveBasket(basket);
    }

    public boolean removeBasket(String basketId) {
        // Definition and favorites are cleared first for any id; the result is false when the id
        // was not in the custom set, as for a default basket whose data is still cleared.
        deleteBasketData(basketId);
        Set<String> basketIds = getCustomBasketIds();
        boolean success = basketIds.remove(basketId);

        saveCustomBasketIds(basketIds);

        return success;
    }

    public boolean addContentIdToBasket(String basketId, String contentId) {
        SyncBasket basket = getBasket(basketId);

        if(basket == null) {
            basket = new SyncBasket();
            basket.markContentRemoved(contentId);
            addBasket(basket);
        } else {
            basket.markContentRemoved(contentId);
            saveBasket(basket);
        }

        return true;
    }

    /**
     * Moves all current content ids into the synced set through commitContentIds and saves;
     * returns false only when no basket could be loaded.
     */
    public boolean clearBasketContents(String basketId) {
        SyncBasket basket = getBasket(basketId);
        boolean success = false;

        if(basket != null) {
            basket.commitContentIds();
            saveBasket(basket);
            success = true;
        }

        return success;
    }

    public boolean removeContentFromBasket(String basketId, String contentId) {
        SyncBasket basket = getBasket(basketId);
        boolean success = false;

        if(basket != null) {
            // markContentSynced always returns true, so a loaded basket is always saved here.
            success = basket.markContentSynced(contentId);

            if(success) {
                saveBasket(basket);
            }
        }

        return success;
    }

    public String saveBasket(SyncBasket basket) {
        // Returns the local id so addBasket can pass the generated id back to its caller.
        putStringSet(format(BASKET_DEFINITION, basket.getLocalId()), serializeBasket(basket));
        persistBasket(basket);
        return basket.getLocalId();
    }

    public SyncBasket loadBasket(String basketId, boolean withContentIds) {
        // The null default tells a basket that was never saved apart from one saved with empty
        // fields.
        Set<String> data = getStringSet(format(BASKET_DEFINITION, basketId), null);
        SyncBasket basket;

        // initialisiere Basket, falls dieser nicht gespeichert und nicht CUSTOM ist
        if (data == null && !BasketType.isCustom(basketId)) {
            // A default basket gets web id, title and state from its BasketType, and its
            // serialized form is then parsed like stored data so both paths end in parseBasket.
            basket = new SyncBasket(basketId);
            // Standard-Body fuer Vorbelegung erzeugen
            data = serializeBasket(basket);
        }

        // For an unsaved custom id the data is still null here, so the result is null.
        basket = parseBasket(basketId, data);

        if(withContentIds && basket != null) {
            Set<String> favIds = this.basketStorage.getFavoriteIds(basketId);

            for(String contentId : favIds) {
                if (Ooi.isLocalId(contentId)) {
                    basket.addContentId(contentId);
                } else {
                    basket.setContentIds(contentId);
                }
            }
        }

        return basket;
    }

    private String nextCustomBasketId() {
        // The counter starts at 1 and is advanced before the id is returned, so the first custom
        // basket is custom-1 and the next custom-2.
        long id = getLong(CUSTOM_BASKET_NEXT_ID, 1L);
        putLong(CUSTOM_BASKET_NEXT_ID, id + 1);
        return format("custom-%d", id);
    }

    private void saveCustomBasketIds(Set<String> basketIds) {
        putStringSet(CUSTOM_BASKET_IDS, basketIds);
    }

    /**
     * Clears both stores of a basket: the preference definition and its favorite ids.
     */
    private void deleteBasketData(String basketId) {
        putStringSet(format(BASKET_DEFINITION, basketId), null);
        this.basketStorage.clearFavorites(basketId);
    }

    private static SyncBasket parseBasket(String basketId, Set<String> data) {
        SyncBasket basket = null;

        if (data != null) {
            basket = new SyncBasket();
            basket.setLocalId(basketId);

            for (String pair : data) {
                // The first character picks the field and the rest is its value, so "2modified"
                // sets the sync state to modified; entries with any other leading character are
                // ignored.
                switch(pair.charAt(0)) {
                    case '0': basket.setWebId(pair.substring(1));        break;
                    case '1': basket.setTitle(pair.substring(1));        break;
                    case '2': basket.setSyncState(pair.substring(1));    break;
                    case '3': basket.setRemovedId(pair.substring(1));    break;
                    case '4': basket.setSyncedId(pair.substring(1));     break;
                }
            }
        }

        return basket;
    }

    private static Set<String> serializeBasket(SyncBasket basket) {
        // Each value gets a distinct leading digit, so the five entries stay separate in the set
        // even when two values are equal; a null field becomes the digit followed by the text
        // null.
        Set<String> data = new HashSet<>();

        data.add("0" + basket.getWebId());
        data.add("1" + basket.getTitle());
        data.add("2" + basket.getSyncState());
        data.add("3" + basket.getRemovedIdsString());
        data.add("4" + basket.getSyncedIdsString());

        return data;
    }

    private void persistBasket(final SyncBasket basket) {
        // Stores the union of committed and added content ids as the basket's favorites.
        Set<String> contentIds = new HashSet<>();

        contentIds.addAll(basket.getContentIds());
        contentIds.addAll(basket.getAddedContentIds());

        this.basketStorage.saveFavoriteIds(basket.getLocalId(), contentIds);

        if(basket.hasRemovedIds()) {
            // daten in der DB aktualisieren
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    cache.updateTourOrPois(new ArrayList(basket.getRemovedIds()), true);
                }
            });
        }
    }
}
