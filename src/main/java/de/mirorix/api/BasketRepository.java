package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityManager;
import de.mirorix.helpers.AppLog;
import de.mirorix.images.ImageUtils;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sync.IdentifiableSyncItem;
import de.mirorix.sync.MyToursSync2;
import com.zendelix.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class to centralize basket operations and provide default implementations for common
 * use cases. This class uses a {@link BasketProvider} and {@link ContentManager} to perform
 * its operations.
 *
 */
public class BasketRepository {

    private MyToursSync2 myToursSync;
    private ApiClient apiClient;
    private ContentManager contentManager;
    private BasketProvider basketProvider;

    /**
     * This class is meant to be used as a singleton via the factory method in the
     * {@link BasketManager}.
     *
     */
    protected BasketRepository(Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.contentManager = ContentManager.getInstance(context);
        this.basketProvider = new BasketProvider(context);
        this.myToursSync = new MyToursSync2(context);
        // The result is discarded; only the side effects of the call matter here.
        myToursSync.getBaseUri();
    }


    /**
     * Retrieve the visible favorite baskets, filtered by the current settings and user state
     *
     * @return the list of baskets to show
     */
    public List<BasketEntry> getAllBaskets() {
        List<BasketEntry> baskets = new ArrayList<BasketEntry>();

        // Filters by user and app state. RECENT needs the recent preference, OWNTOURS needs a tour
        // tool, MYCOMMENTS and MYCONDITIONS need a community and a non-blank user name, and
        // OWNPURCHASES needs a logged-in premium user.
        for (BasketEntry basket : basketProvider.getBasketsByTypes(BasketType.visibleFavoriteBaskets())) {
            if (basket.isOfType(BasketType.RECENT)) {
                if (Services.getFavoritesPreferences().isRecentEnabled()) {
                    baskets.add(basket);
                }
            } else if (basket.isOfType(BasketType.OWNTOURS)) {
                if (AppSettings.hasAnyTourTool()) {
                    baskets.add(basket);
                }
            } else if (basket.isOfType(BasketType.MYCOMMENTS) || basket.isOfType(BasketType.MYCONDITIONS)) {
                if (AppSettings.hasCommunity() && StringUtils.isNotBlank(Services.getCommunityManager().getUserName())) {
                    baskets.add(basket);
                }
            } else if (basket.isOfType(BasketType.OWNPURCHASES)) {
                CommunityManager community = Services.getCommunityManager();
                if (community.isLoggedIn() && community.isPremium()) {
                    baskets.add(basket);
                }
            } else {
                baskets.add(basket);
            }
        }
        return baskets;
    }

    public List<BasketEntry> getBasketsUnfiltered() {
        return basketProvider.getAllBaskets();
    }

    /**
     * Convenience method to retrieve the special MyMap basket.
     *
     * @return the MyMap basket
     */
    public BasketEntry getMyMapBasket() {
        return basketProvider.getBasket(BasketType.MYMAP.getId());
    }

    /**
     * Checks whether there are any custom baskets.
     *
     * @return true, if at least one custom basket exists; false, otherwise
     */
    public boolean hasBaskets() {
        return basketProvider.getCustomBaskets().size() > 0;
    }

    /**
     * Retrieve the extra memo baskets.
     *
     * @return a list of all extra memo baskets
     */
    public List<BasketEntry> getExtraMemoBaskets () {
        return basketProvider.getBasketsByTypes(BasketType.extraMemoBaskets());
    }

    /**
     * Create a new basket
     *
     * @param title with personalized title or null
     * @return the BasketEntry object, if successful; null, otherwise
     */
    public BasketEntry createBasket(String title) {
        return basketProvider.createBasket(title);
    }

    /**
     * Renames one user basket
     *
     * @param uniqueId id of the basket
     * @param title new title
     * @return true, if successful; false, otherwise
     */
    public boolean renameBasket(String uniqueId, String title) {
        return basketProvider.renameBasket(uniqueId, title);
    }

    /**
     * Deletes one user basket
     *
     * @param uniqueId id of the basket to delete
     * @return true, if successful; false, otherwise
     */
    public boolean deleteBasket(String uniqueId) {
        return basketProvider.deleteBasket(uniqueId);
    }

    /**
     * The return type is Set<Comment> whatever the basket. For non-comment baskets, tour and POI
     * objects are placed into it through a raw cast, so reading them back as Comment fails at
     * runtime.
     */
    public synchronized Set<? extends TourOrPoi> getBasketItems(String basketId) {
        Set<Comment> comments;

        if (BasketType.MYCOMMENTS.getId().equals(basketId)) {
            // delegate to the content manager
            comments = contentManager.getComments(true);
        } else {
            comments = new HashSet<Comment>();


            Collection<BasketEntry> baskets = new ArrayList<BasketEntry>();
            BasketEntry myMapBasket = basketProvider.getBasket(basketId);
            if (myMapBasket != null) {
                baskets.add(myMapBasket);

                Map<BasketEntry, Set<TourOrPoi>> basketMap = loadBasketItems(baskets, apiClient.getKnownIds());
                if (basketMap.size() > 0) {
                    // Only one basket goes into the map, so taking the first value picks that
                    // basket's items.
                    comments.addAll((Collection) basketMap.values().iterator().next());
                }
            }
        }
        return comments;
    }


    /**
     * Can be used to determine whether an item (POI, tour) is contained in any *memo* basket
     *
     * @param tourOrPoi item to check for
     * @return true, if the item is in any memo basket; false, otherwise
     */
    public synchronized boolean isInAnyBasket (TourOrPoi tourOrPoi) {

        if (tourOrPoi.getId() != null) {

            // Reloads the contents of every memo basket on each call. The cost grows with the
            // number of baskets.
            Map<BasketEntry, Set<String>> ooiMap = getBasketContents(getMemoBaskets());

            for (Set<String> items: ooiMap.values()) {
                if (items.contains(tourOrPoi.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the given tour or POI is in a particular basket.
     *
     * @see #isInAnyBasket(TourOrPoi)
     *
     * @param tourOrPoi the object to determine the existance of
     * @param basketId the basket to check for containment
     * @return true, if the item is in this basket; false, otherwise
     */
    public synchronized boolean isInBasket (TourOrPoi tourOrPoi, String basketId) {
        return (tourOrPoi.getId() != null && contentManager.getFavoriteIds(basketId).contains(tourOrPoi.getId()));
    }




    /**
     * Convenience wrapper for adding a single item to a basket of the given type.
     *
     * @param basketType one of the allowed basket types
     * @return true, if successful; false, otherwise
     *
     * @see #addToBasket(TourOrPoi, String)
     */
    public boolean addToBasket(TourOrPoi item, BasketType basketType) {
        return addToBasket(item, basketType.getId());
    }

    /**
     * Convenience wrapper for a single tour or POI to be added to a favorite basket.
     *
     * @param tourOrPoi the item to be placed into the given basket
     * @param basketId the id of the target basket
     * @return true, if successful; false, otherwise
     *
     * @see #addItemsToBasket(java.util.List, String)
     */
    public boolean addToBasket(TourOrPoi tourOrPoi, String basketId) {
        List<TourOrPoi> tourOrPois = new ArrayList<TourOrPoi>();
        tourOrPois.add(tourOrPoi);
        return addItemsToBasket(tourOrPois, basketId);
    }

    /**
     * Add a list of tours or POIs to a basket. Items with server ids are also added to the
     * basket provider if the basket allows syncing.
     *
     * @param tourOrPois list of tours or POIs
     * @param basketId the target basket id
     * @return true, if successful; false, otherwise
     */
    public synchronized boolean addItemsToBasket (List<TourOrPoi> tourOrPois, String basketId) {

        boolean success = contentManager.addFavorites(tourOrPois, basketId);
        // The local favorite write comes first. Only when it succeeds, and the basket allows sync,
        // are the server-side ids sent on.
        if (success && BasketType.allowSync(basketId)) {

            // only sync items that are not local
            Set<String> serverIds = new HashSet<String>();
            for (TourOrPoi tourOrPoi: tourOrPois) {
                // Items with local ids are not yet known to the server, so only server ids go into
                // the provider update.
                if (!tourOrPoi.hasLocalId()) {
                    serverIds.add(tourOrPoi.getId());
                }
            }
            // With no server ids the provider is not called at all, so no empty "/add/" URI is
            // ever built.
            if (serverIds.size() > 0) {
                basketProvider.addItems(basketId, serverIds);
            }
        }
        return success;
    }

    /**
     * Convenience wrapper for removing a single item from a basket of the given type.
     *
     * @param basketType one of the allowed basket types
     * @return true, if successful; false, otherwise
     *
     * @see #removeFromBasket(TourOrPoi, String)
     */
    public boolean removeFromBasket(TourOrPoi tourOrPoi, BasketType basketType) {
        return removeFromBasket(tourOrPoi, basketType.getId());
    }

    /**
     * Will remove the given POI from the given basket.
     *
     * @param item the POI or tour to be removed from this basket
     * @param basketId the id of the basket to remove this POI from
     * @return true, if successful; false, otherwise
     *
     * @see #removeItemsFromBasket(List, String)
     */
    public boolean removeFromBasket(TourOrPoi item, String basketId) {
        List<TourOrPoi> tourOrPois = new ArrayList<TourOrPoi>();
        tourOrPois.add(item);

        return removeItemsFromBasket(tourOrPois, basketId);
    }

    /**
     * Convenience method to remove the given items from all of the given baskets
     *
     * @param items items to remove
     * @param baskets a list of baskets to remove the items from
     * @return true, if any removal was successful
     *
     * @see #removeItemsFromBasket(List, String)
     */
    public boolean removeItemsFromBaskets (List<TourOrPoi> items, List<BasketEntry> baskets) {

        // Despite its name, this becomes true as soon as any single basket succeeds. It is false
        // only if every basket failed, or if the list is empty.
        boolean allSuccessful = false;
        for (BasketEntry basket: baskets) {
            allSuccessful |= removeItemsFromBasket(items, basket.getId());
        }
        return allSuccessful;
    }


    /**
     * Will remove this list of items from a basket. Items with server ids are also removed
     * through the basket provider if the basket allows syncing.
     *
     * @param tourOrPois tours or POIs to remove
     * @param basketId basket to remove these items from
     * @return true, if successful; false, otherwise
     *
     * @see #removeFromBasket(TourOrPoi, BasketType)
     */
    public synchronized boolean removeItemsFromBasket(List<TourOrPoi> tourOrPois, String basketId) {

        boolean success = contentManager.removeFavorites(tourOrPois, basketId);
        if (success && BasketType.allowSync(basketId)) {

            // only sync items that are not local
            Set<String> serverIds = new HashSet<String>();
            for (TourOrPoi tourOrPoi: tourOrPois) {
                if (!tourOrPoi.hasLocalId()) {
                    serverIds.add(tourOrPoi.getId());
                }
            }
            if (serverIds.size() > 0) {
                basketProvider.removeItems(basketId, serverIds);
            }
        }
        return success;
    }

    public void clearSynchronized() { basketProvider.deleteSynchronizedBaskets(); }






    /**
     * Creates a new planned tour and stores it locally.
     */
    public DetailedTourOrPoi createPlannedTour(String title) {

        DetailedTourOrPoi planned = new DetailedTourOrPoi();
        planned.setType(OoiType.PLANNED);
        // The title doubles as the tour's id and as its local sync id, so two planned tours with
        // the same title collide.
        planned.setId(title);

        DetailedOoiCache.saveDetailedWithDefaultKey(planned);
        myToursSync.insert(title, false);

        return planned;
    }

    /**
     * Retrieves a local planned tour.
     *
     * @return the planned tour, or null if it is unknown
     */
    public DetailedTourOrPoi getPlannedTour(String title) {

        DetailedTourOrPoi planned = null;

        IdentifiableSyncItem syncItem = (IdentifiableSyncItem)myToursSync.findByLocalId(title);
        if (syncItem != null) {
            // Loaded by the sync item's effective id, while deletePlannedTour loads by the tour's
            // own id.
            planned = (DetailedTourOrPoi)DetailedOoiCache.loadDetailed(syncItem.getEffectiveId());
        }
        return planned;
    }

    /**
     * Update an already created planned tour.
     *
     * @param planned the tour to update
     *
     * @see #createPlannedTour(String)
     *
     */
    public void updatePlannedTour(DetailedTourOrPoi planned) {

        IdentifiableSyncItem syncItem = (IdentifiableSyncItem)myToursSync.findByLocalId(planned.getId());
        if (syncItem != null) {

            planned.setType(OoiType.PLANNED);
            DetailedOoiCache.saveDetailedWithDefaultKey(planned);
        }
    }

    /**
     * Add the given planned tour to a particular basket
     *
     * @param planned the planned tour to be added to this basket
     * @param basketType the basket to add the planned tour to
     *
     * @see #addToBasket(TourOrPoi, BasketType)
     */
    public void addPlannedTourToBasket(DetailedTourOrPoi planned, BasketType basketType) {

        // The add result is ignored; the tour is stored and queried again whether or not the add
        // succeeded.
        addToBasket(planned, basketType);
        planned.setType(OoiType.PLANNED);
        DetailedOoiCache.saveDetailedWithDefaultKey(planned);

        myToursSync.queryItems(planned.getId());
    }




    /**
     * Simple status check for a local planned tour. Will return false if the planned tour has no remote id and
     * is hence known only locally. Will return true if the planned tour is not known at all.
     */
    public boolean isPlannedTourPending (String title) {
        IdentifiableSyncItem syncItem = (IdentifiableSyncItem)myToursSync.findByLocalId(title);
        // An unknown title also counts as pending.
        return (syncItem == null || syncItem.hasWebId());
    }

    /**
     * Simple status check for a local planned tour. Will return true if local and remote items have no
     * known differences. Will return true if the given planned tour item is no longer in the database.
     */
    public boolean isPlannedTourUpToDate (String id) {
        IdentifiableSyncItem syncItem = (IdentifiableSyncItem)myToursSync.findByLocalId(id);
        return (syncItem == null || syncItem.isSynchronized());
    }

    /**
     * Delete a planned tour including its local images.
     *
     * @param tourOrPoi the planned tour to delete
     */
    public void deletePlannedTour(TourOrPoi tourOrPoi) {

        IdentifiableSyncItem syncItem = (IdentifiableSyncItem)myToursSync.findByLocalId(tourOrPoi.getId());
        if (syncItem != null) {

            // If nothing is stored under this id, the cast gives null and the loop below throws.
            DetailedTourOrPoi detailed = (DetailedTourOrPoi)DetailedOoiCache.loadDetailed(tourOrPoi.getId());

            for (Images.Image img : detailed.getLocalImages()) {
                Uri uri = Uri.parse(img.getId());
                ImageUtils.deleteCachedFile(uri);
            }

            DetailedOoiCache.deleteDetailed(tourOrPoi.getId());

            // The sync item is only marked as deleted, so that the deletion can be synced; it is
            // not removed outright.
            myToursSync.markDeleted(syncItem);
        }
    }






    /**
     * Helper method to retrieve the default memo baskets together with all custom baskets.
     *
     * @return a list of baskets to be treated as memo favorites
     */
    private List<BasketEntry> getMemoBaskets() {

        // This list receives the custom baskets through addAll, so it must be a modifiable list.
        List<BasketEntry> baskets = basketProvider.getBasketsByTypes(BasketType.defaultMemoBaskets());

        // add user-defined favorite baskets
        baskets.addAll(basketProvider.getCustomBaskets());

        return baskets;
    }


    /**
     * Retrieve the item ids of the given baskets.
     *
     * @param baskets list of baskets
     * @return a set of item ids, grouped by baskets
     */
    public synchronized Map<BasketEntry, Set<String>> getBasketContents(Collection<BasketEntry> baskets) {
        Map<BasketEntry, Set<String>> basketMap = new HashMap<BasketEntry, Set<String>>();

        Set<String> itemIds;
        for (BasketEntry basket : baskets) {
            if (basket != null) {
                itemIds = contentManager.getFavoriteIds(basket.getId());

                // the own tours basket combines routes, tracks and tours
                if (basket.isOfType(BasketType.OWNTOURS)) {
                    // Replaces the basket's own ids with the union of routes, tracks and tours.
                    // Ids stored directly under OWNTOURS are therefore not counted.
                    itemIds = new HashSet<String>();

                    itemIds.addAll(contentManager.getFavoriteIds(BasketType.MYROUTES.getId()));
                    itemIds.addAll(contentManager.getFavoriteIds(BasketType.MYTRACKS.getId()));
                    itemIds.addAll(contentManager.getFavoriteIds(BasketType.MYTOURS.getId()));
                }

                AppLog.debug(getClass(), "Loaded " + itemIds.size() + " for favorites " + basket.getTitle());

                basketMap.put(basket, itemIds);
            }
        }

        return basketMap;
    }

    /**
     * Will return item counts for the baskets of the given types, in the order of the given types.
     *
     * @param basketTypes the type constants you want to use for counting
     * @return an array of item counts, in the order given above; null if no types are given
     *
     * @see #getBasketContents(Collection)
     */
    public int[] countBasketItems(BasketType... basketTypes) {
        int[] counts = null;

        if (basketTypes != null && basketTypes.length > 0) {
            counts = new int[basketTypes.length];
            Arrays.fill(counts, 0);

            Set<BasketEntry> baskets = new HashSet<BasketEntry>();
            for (BasketType type : basketTypes) {
                // The entries are built from the type ids alone, without titles. isOfType is
                // expected to match on the id.
                baskets.add(new BasketEntry(type.getId()));
            }

            Map<BasketEntry, Set<String>> counterMap = getBasketContents(baskets);

            for (Map.Entry<BasketEntry, Set<String>> entry : counterMap.entrySet()) {
                for (int i = 0; i < basketTypes.length; i++) {
                    if (entry.getKey().isOfType(basketTypes[i])) {
                        // Each basket fills the slot of the first type it matches. If the same
                        // type is passed twice, only the first slot gets a count; the other stays
                        // 0.
                        counts[i] = entry.getValue().size();
                        break;
                    }
                }
            }
        }

        return counts;
    }

    /**
     * Retrieve the items of the given baskets from the content manager.
     *
     * @param baskets list of baskets
     * @param locationFilter ids passed on to the content manager
     *
     * @return a set of items, grouped by baskets
     */
    private synchronized Map<BasketEntry, Set<TourOrPoi>> loadBasketItems(Collection<BasketEntry> baskets, Set<String> locationFilter) {
        Map<BasketEntry, Set<TourOrPoi>> basketMap = new HashMap<BasketEntry, Set<TourOrPoi>>();

        Set<TourOrPoi> tourOrPois;
        for (BasketEntry basket : baskets) {
            if (basket != null) {
                tourOrPois = new HashSet<TourOrPoi>();
                tourOrPois.addAll(loadTourOrPois(basket.getId(), locationFilter));

                if (basket.isOfType(BasketType.OWNTOURS)) {

                    tourOrPois.addAll(loadTourOrPois(BasketType.MYTRACKS.getId(), locationFilter));
                    tourOrPois.addAll(loadTourOrPois(BasketType.MYROUTES.getId(), locationFilter));
                    tourOrPois.addAll(loadTourOrPois(BasketType.MYTOURS.getId(), locationFilter));
                }

                AppLog.debug(getClass(), "Loaded " + tourOrPois.size() + " for favorites " + basket.getTitle());

                basketMap.put(basket, tourOrPois);
            }
        }

        return basketMap;
    }

    /**
     * Retrieve the items of a basket.
     *
     * @param basketId id of the basket to query
     * @param locationFilter ids passed on to the content manager
     * @return the tours or POIs of this basket
     */
    private synchronized Set<? extends TourOrPoi> loadTourOrPois(String basketId, Set<String> locationFilter) {
        Set<TourOrPoi> bookmarkedOnly = contentManager.loadTourOrPois(basketId, locationFilter);
        // Same instance as bookmarkedOnly, not a copy, so removeAll below changes the set returned
        // by the content manager.
        Set<TourOrPoi> tourOrPois = bookmarkedOnly;

        // filter out own routes and tracks from the mytours list

        if (basketId.equals(BasketType.MYTOURS.getId())) {
            Set<String> localIds = contentManager.getFavoriteIds(BasketType.MYROUTES.getId());
            // addAll changes the set returned by getFavoriteIds in place.
            localIds.addAll(contentManager.getFavoriteIds(BasketType.MYTRACKS.getId()));

            List<TourOrPoi> localTours = new ArrayList<TourOrPoi>();
            for (TourOrPoi tourOrPoi: bookmarkedOnly) {
                for (String localId: localIds) {
                    // Blank ids are skipped so that an empty local id cannot match an item.
                    if (StringUtils.isNotBlank(localId) && localId.equals(tourOrPoi.getId())) {
                        localTours.add(tourOrPoi);
                        break;
                    }
                }
            }
            tourOrPois.removeAll(localTours);

            AppLog.debug(getClass(), "removed " + localTours.size() + " local tours from mytours");
        }

        return tourOrPois;
    }



}
