/*
 * Process-wide singleton that builds a CompositeDataProvider with three read providers (a file
 * store, a cache provider from ApiCacheFacade and a web provider) and writes to the file store.
 * The web provider loads web wrapper types and transforms them into the app's CatTree and
 * TourOrPoi types, with a TopTipDetailCacher observing each transform. Category trees are cached
 * per TreeType in fields: getTree loads each one once, and refreshTree replaces it from the web.
 * Comments, favorite baskets and weather favorites are read and written through the providers
 * named "IFSProvider", using keys such as "fav-" plus the basket id. The instance registers itself
 * as a listener on the composite and only logs the loads and saves it is told about.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Id;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.objects.WebTopTipTree;
import de.mirorix.objects.WebTourOrPoi;
import de.mirorix.helpers.AppLog;
import de.mirorix.apicache.ApiCacheFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentManager implements ObjectStore {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static ContentManager instance = null;
    private AppConfig appSettings;

    private CompositeDataProvider provider;

    /**
     * Each tree field keeps the first tree loaded for its type. Because treeKey includes the
     * content language, a later language change only shows up after refreshTree.
     */
    private CatTree tourTree;
    private CatTree poiTree;
    private CatTree hutTree;
    private CatTree offerTree;
    private CatTree topTipTree;
    private CatTree skiResortTree;
    private CatTree conditionTree;
    private CatTree eventTree;

    private TopTipDetailCacher observer;




    private ContentManager(Context context) {
        appSettings    = AppSettings.getAppConfig();

        // The three providers are passed to addReadProvider in this order; only persistence is
        // added as a write provider.
        AbstractProvider persistence = new FileStorage(context);

        AbstractProvider faster = createProvider(context);

        AbstractProvider fallback = new WebDataProvider(context);

        provider = new CompositeDataProvider(context)
                .addReadProvider(persistence, faster, fallback)
                .addWriteProvider(persistence);

        // web data is loaded as wrapper types and transformed into the app's types
        fallback.setTransformationEnabled(true);
        // The CatTree rule carries the TOPTIP identifier as a prefix, which matches keys from
        // treeKey(TOPTIP), since those keys start with that identifier. Its wrapper flag is false,
        // while the two TourOrPoi rules pass true.
        fallback.registerTransformer(CatTree.class,          new ClassRegistry.TypeRule(WebTopTipTree.class, false).addPrefixes(TreeType.TOPTIP.getIdentifier()));
        fallback.registerTransformer(TourOrPoi.class,        new ClassRegistry.TypeRule(WebTourOrPoi.class, true));
        fallback.registerTransformer(DetailedTourOrPoi.class, new ClassRegistry.TypeRule(DetailedWebTourOrPoi.class, true));


        // The observer receives every wrapper/result pair that the web provider transforms.
        observer = new TopTipDetailCacher(context);
        fallback.addTransformListener(observer);

        // This is how the store/append callbacks at the end of the class get called.
        provider.addListener(this);

    }

    public static ContentManager getInstance(Context context) {
        // The instance keeps the application context rather than the caller's context.
        if (instance == null)
            instance = new ContentManager(context.getApplicationContext());

        return instance;
    }

    public CompositeDataProvider getProvider() {
        return provider;
    }

    /**
     * Static, so the cache provider can be built without a ContentManager instance.
     */
    public static AbstractProvider createProvider(Context context) {
        return ApiCacheFacade.getProvider(context);
    }



    private String treeKey(TreeType type) {
        // Example: for a tree type whose identifier is X and content language "en", the key is X
        // followed by "en".
        return type.getIdentifier() + appSettings.getContentLanguage();
    }


    public synchronized CategoryItem getCategoryItem(TreeType type) {
        CatTree  tree = getTree(type,false);
        // Returns null when the tree failed to load or has no category.
        return  (tree != null && tree.getCategory()!=null) ? new CategoryItem(tree) : null;
    }
    public synchronized CategoryItem getCategoryItem(TreeType type, boolean forceWeb) {
        CatTree tree = getTree(type, forceWeb);
        return (tree != null && tree.getCategory()!=null) ? new CategoryItem(tree) : null;
    }

    public synchronized CatTree getTree(TreeType type) {
        return getTree(type, false);
    }

    public synchronized CatTree getTree(TreeType type, boolean forceWeb) {

        try {

            TagFilterOptions f = null;
            // forceWeb restricts the load to the provider tagged "WebProvider". It only matters
            // when the field is still empty, because an already cached tree is returned as is.
            if (forceWeb)
                f = TagFilterOptions.builder().setIncludes("WebProvider").build();

            switch (type) {
                case TOUR:
                    // If the load throws, the field stays null and the next call tries again.
                    if (tourTree == null)
                        tourTree = provider.load(treeKey(type), CatTree.class, f);
                    return tourTree;
                case POI:
                    if (poiTree == null)
                        poiTree = provider.load(treeKey(type), CatTree.class, f);
                    return poiTree;
                case HUT:
                    if (hutTree == null)
                        hutTree = provider.load(treeKey(type), CatTree.class, f);
                    return hutTree;
                case OFFER:
                    if (offerTree == null)
                        offerTree = provider.load(treeKey(type), CatTree.class, f);
                    return offerTree;
                case TOPTIP:
                    if (this.topTipTree == null)
                        this.topTipTree = provider.load(treeKey(type), CatTree.class, f);
                    return topTipTree;
                case SKIRESORT:
                    if (this.skiResortTree == null)
                        this.skiResortTree = provider.load(treeKey(type), CatTree.class, f);
                    return skiResortTree;
                case CONDITION:
                    if (this.conditionTree == null)
                        this.conditionTree = provider.load(treeKey(type), CatTree.class, f);
                    return conditionTree;
                case EVENT:
                    if (this.eventTree == null)
                        this.eventTree = provider.load(treeKey(type), CatTree.class, f);
                    return eventTree;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions.
        return null;
    }

    /**
     * @return true if successfull
     */
    public boolean cacheTree(TreeType type) {

        try {
            // get webprovider by ID
            AbstractProvider web  = provider.findReadProvider("WebProvider");
            AbstractProvider file = provider.findWriteProvider("IFSProvider");
            String key = treeKey(type);

            // The web provider applies its own transformers here. The tree is then written to the
            // file provider, but the cached tree field is not updated.
            CatTree tree = web.load(key, CatTree.class);
            file.save(key, tree);

        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void refreshTree(TreeType type) {
        try {
            // As with forceWeb in getTree, only the provider tagged "WebProvider" is asked.
            TagFilterOptions o = TagFilterOptions.builder().setIncludes("WebProvider").build();
            CatTree newTree = provider.load(treeKey(type), CatTree.class, o);

            // overwrite cached tree
            switch(type) {
                case TOUR:
                    tourTree = newTree;
                    break;
                case POI:
                    poiTree = newTree;
                    break;
                case HUT:
                    hutTree = newTree;
                    break;
                case OFFER:
                    offerTree = newTree;
                    break;
                case TOPTIP:
                    topTipTree = newTree;
                    break;
                case SKIRESORT:
                    skiResortTree = newTree;
                    break;
                case CONDITION:
                    conditionTree = newTree;
                    break;
                case EVENT:
                    eventTree = newTree;
                    break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets the comments stored in the user's comment basket.
     * @param resolve if true, every comment will be linked to its related TourOrPoi. results without any tour/poi will be removed.
     * @return a set of unique comments.
     */
    public synchronized Set<Comment> getComments(boolean resolve) {

        Set<Comment> data = new HashSet<>();
        try {
            // A missing or unreadable basket ends in the catch below, which returns an empty set.
            provider.findReadProvider("IFSProvider").loadInto("fav-" + BasketType.MYCOMMENTS.getId(), Comment.class, data);
            if (resolve) {
                data = resolveComments(data);
            }
        }
        catch (IOException e) {
            // A fresh set is used because loadInto or resolveComments may have left data partly
            // filled.
            data = new HashSet<>();
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Links a set of comments to related objects. (non-destructive in regards to the original set.)
     * @return comments enriched with their related object
    */
    public Set<Comment> resolveComments(Set<Comment> comments) {
        String lang = appSettings.getContentLanguage();

        // Only the set is copied. The Comment objects are shared with the caller, so setRelatedOoi
        // changes are visible in the caller's set too.
        Set<Comment> data = new HashSet<>(comments);

        ApiClient client = ApiClient.getInstance(MyApplication.getAppContext());

        Collection<Comment> invalidComments = new ArrayList<>();
        for(Comment c: data) {
            DetailedTourOrPoi tourAndPoi =
                    client.getDetailedTourOrPoi(c.getRelatedObjectId(), lang);

            if (tourAndPoi == null) {
                // Falls back to a search by id; the first element of the returned set is used, and
                // its detail objects are cached through the client.
                Set<DetailedTourOrPoi> newTourAndPoi = client.findDetailedTourOrPois(c.getRelatedObjectId());
                if (newTourAndPoi != null && newTourAndPoi.size() > 0) {
                    client.cacheDetailedTourOrPois(newTourAndPoi);
                    tourAndPoi = newTourAndPoi.iterator().next();
                }

                // still null? then mark this comment for deletion.
                if (tourAndPoi == null) {
                    AppLog.error(getClass(), "found invalid comment");
                    invalidComments.add(c);
                }
            }

            // Set relation anyway.
            c.setRelatedOoi(tourAndPoi);
        }

        // remove comments without matching tours and pois
        data.removeAll(invalidComments);

        // For example, with comments a and b where only a's object can be found, the result holds
        // a alone, with a's related object set.
        return data;
    }


    /**
     * Updates the current set of all comments.
     * @return true if successful.
     */
    public synchronized boolean saveComments(Set<Comment> comments) {
        try {
            // The whole set is written under the comment basket key in one call.
            provider.findWriteProvider("IFSProvider").saveCollection("fav-" + BasketType.MYCOMMENTS.getId(), comments);
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected synchronized Set<TourOrPoi> loadTourOrPois(String basket, Set<String> newExcludeTags) {
        Set<TourOrPoi> f = new HashSet<>();
        Set<String> ids = getFavoriteIds(basket);

        // ids which have a geogame are resolved through it, the others are loaded directly
        if (ids != null && ids.size() > 0) {
            ApiClient client = ApiClient.getInstance(MyApplication.getAppContext());

            // check for game ids.
            List<String> removeIds = new ArrayList<>();
            // Each id costs one geogame lookup on the client.
            for (String id: ids) {
                GeoGame g = client.getGeoGame(id);
                if (g != null && g.getRelatedTour() != null) {
                    // found valid geogame, remove tourid and insert into result
                    f.add(client.geoGameToTourOrPoi(g, newExcludeTags));
                    // Ids are collected here and removed after the loop, because removing from ids
                    // while iterating it would throw ConcurrentModificationException.
                    removeIds.add(id);
                }
            }

            // cleanup
            if (removeIds.size() > 0) {
                for (String id: removeIds) {
                    ids.remove(id);
                }
            }

            // The remaining ids are fetched in one call, and each result is passed through the tag
            // filter before it is added.
            for (TourOrPoi tour: client.getTourOrPois(ids, false)) {

                TourOrPoi result = client.applyTagFilter(tour, newExcludeTags);
                f.add(result);
            }
        }
        return f;
    }

    /**
     * Fetches the set of ids from a given favorite basket
     *
     * @param basket id of the favorite basket
     * @return set of object ids stored in the basket
     */
    public synchronized Set<String> getFavoriteIds(String basket) {
        Set<String> ids = new HashSet<>();
        // The RECENT basket comes from preferences, not from a stored file.
        if (BasketType.RECENT.getId().equals(basket) ) {
            ids.addAll(Services.getFavoritesPreferences().getRecentIds());
        }
        else {
            Set<Id> files = new HashSet<>();
            try {
                // A failed load is only printed, so the caller gets an empty set just as for an
                // empty basket.
                provider.findReadProvider("IFSProvider").loadInto("fav-" + basket, Id.class, files);
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (files.size() > 0) {
                for(Id obj: files)
                    ids.add(obj.getId());
            }
        }
        return ids;

    }

    /**
     * Unlike getFavoriteIds, only FileNotFoundException counts as an empty basket. Other
     * IOExceptions propagate, so addFavorites and removeFavorites return false instead of saving
     * over a basket they could not read.
     */
    private Set<String> loadFavoriteIdsOrThrow(String basket) throws IOException {
        Set<String> ids = new HashSet<>();
        if (BasketType.RECENT.getId().equals(basket)) {
            ids.addAll(Services.getFavoritesPreferences().getRecentIds());
            return ids;
        }
        Set<Id> files = new HashSet<>();
        try {
            provider.findReadProvider("IFSProvider").loadInto("fav-" + basket, Id.class, files);
        } catch (FileNotFoundException e) {
            // Cleared because loadInto may have added some elements before the file was found
            // missing.
            files.clear();
        }
        for (Id obj: files)
            ids.add(obj.getId());
        return ids;
    }


    public synchronized boolean saveFavoriteIds(String basket, Set<String> ids) {
        try {
            Set<Id> freshIds = new HashSet<>();
            // Each string is wrapped in an Id, the same form getFavoriteIds unwraps when loading.
            for(String id: ids) {
                Id x = new Id();
                x.setId(id);
                freshIds.add(x);
            }

            // An empty set deletes the basket file instead of storing an empty collection.
            if (freshIds.size()>0) {

                provider.findWriteProvider("IFSProvider").saveCollection("fav-" + basket, freshIds);
            }
            else {
                clearFavorites(basket);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean addFavorite(TourOrPoi p, String basket) {
        List<TourOrPoi> x = new ArrayList<>();
        x.add(p);
        return addFavorites(x, basket);
    }

    public synchronized boolean addFavorites(List<TourOrPoi> tourOrPois, String basket) {
        boolean changed = false;
        Set<String> ids;
        try {
            ids = loadFavoriteIdsOrThrow(basket);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        for(TourOrPoi p: tourOrPois) {
            // Null objects, objects without an id, geogames and objects linked to a geogame are
            // skipped. Example: basket {a}, adding a and b adds only b, so changed becomes true
            // and the basket is saved.
            if (p != null && p.getId() != null && !p.is(OoiType.GEOGAME) && p.getGeoGame()==null) {
                // if not already in list, just add it
                if (ids.add(p.getId()))
                    changed = true;
            }
        }

        // The result of saveFavoriteIds is not checked; the return value only says whether the id
        // set changed.
        if (changed)
            saveFavoriteIds(basket, ids);

        return changed;
    }

    public boolean removeFavorite(TourOrPoi p, String basket) {
        List<TourOrPoi> x = new ArrayList<>();
        x.add(p);
        return removeFavorites(x, basket);
    }

    public synchronized boolean removeFavorites(List<TourOrPoi> tourOrPois, String basket) {
        boolean removed = false;
        Set<String> ids;
        try {
            ids = loadFavoriteIdsOrThrow(basket);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        for(TourOrPoi p: tourOrPois) {
            // Sets changed to true when at least one given id was in the basket.
            if (ids.remove(p.getId()))
                removed = true;
        }

        if (removed)
            saveFavoriteIds(basket, ids);

        return removed;
    }

    public synchronized void clearFavorites(String basket) {
        // delete file
        File f = new File(MyApplication.getAppContext().getFilesDir(), "fav-" + basket);
        // Deletes the basket file directly under the app's files directory rather than through a
        // provider; a false result from delete is ignored.
        f.delete();
    }

    public synchronized List<WeatherFavorite> getWeatherFavorites() {
        List<WeatherFavorite> favorites = new ArrayList<>();

        try {
            provider.findReadProvider("IFSProvider").loadInto("weather-favorites", WeatherFavorite.class, favorites);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without location permission, the first stored local entry is dropped and a fresh local
        // entry is put at index 0.
        if (!PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
            WeatherFavorite foundLocal = null;

            //check current favorites for local-weather-favorite
            for(WeatherFavorite f:favorites ) {
                if (f.isLocal()) {
                    foundLocal = f;
                    break;
                }
            }

            // replace the stored local-weather entry with a fresh one at the top
            if (foundLocal != null) {
                favorites.remove(foundLocal);
                favorites.add(0, WeatherFavorite.createLocal(MyApplication.getAppContext()));
            }
        }


        // if empty, add current local
        if (favorites.isEmpty()) {
            // This makes sure the returned list is never empty.
            WeatherFavorite f = WeatherFavorite.createLocal(MyApplication.getAppContext());
            favorites.add(f);
        }

        return favorites;
    }

    public synchronized boolean saveWeatherFavorites(List<WeatherFavorite> modifiedFavorites) {
        boolean saved = true;

        try {
            // serializeSpecialFloatingPointValues lets Gson write NaN or infinite values in the
            // favorites instead of throwing.
            provider.findWriteProvider("IFSProvider").saveCollection("weather-favorites", modifiedFavorites, new SyncOptions.SyncOptionsBuilder().setGson(new com.google.gson.GsonBuilder().serializeSpecialFloatingPointValues().create()).build());
        }
        catch (IOException e ) {
            e.printStackTrace();
            saved = false;
        }

        return saved;
    }

    public TopTipDetailCacher getObserver() {
        return observer;
    }


    /**
     * AbstractProvider calls store after a load and append after a save, which is why the log
     * messages read "Loaded" and "Stored".
     */
    @Override
    public <T> void store(String src, String key, String resolved_key, T data) {
        AppLog.error(getClass(), "Loaded object " + key + " with " + src);
    }

    @Override
    public <T> void append(String src, String key, String resolved_key, T data) {
        AppLog.error(getClass(), "Stored object " + key + " with " + src);
    }

    @Override
    public <T> void storeAll(String src, String key, String resolved_key, Collection<T> data) {
        AppLog.error(getClass(), "Loaded collection " + key + " with " + src);
    }

    @Override
    public <T> void appendAll(String src, String key, String resolved_key, Collection<T> data) {
        AppLog.error(getClass(), "Stored collection " + key + " with " + src);
    }



}
