package de.mirorix.activity;

import android.content.Context;

import de.mirorix.api.ApiExecutor;
import de.mirorix.api.CachedDataLoader;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;

/**
 * Loads the data needed for choosing an activity and builds the structures used
 * by the application.
 */
public class SelectionLoader extends CachedDataLoader {
    private PlatformRequests requests;

    public SelectionLoader(Context context) {
        super(context);
        requests = new PlatformRequests(context);
    }

    /**
     * @param activity the id of the activity chosen
     * @return an activity selection holding all relevant chosen data
     */
    public ActivitySelection buildSelection(String activity) {
        RoutePlannerMenu menuTree = buildActivityTree();
        // An id not in the tree (a new planner without a last activity passes "") gets the tree's
        // default item, the last activity or the first one.
        Activity2 chosenActivity = menuTree.findItemByIdOrDefault(activity);

        // Both lookups use the activity id as the category. Difficulties may be empty, but tags
        // come back null when empty.
        final Property difficulties = loadCommunityDifficulties(chosenActivity.getId());
        final Property tags = loadCommunityProperties(chosenActivity.getId());
        return new ActivitySelection(menuTree, chosenActivity, difficulties, tags);
    }

    /**
     * Builds an activity tree for users to choose a category from; each leaf item will
     * contain an activity that the route planner can utilize.
     *
     * @return the activity selection tree
     */
    public RoutePlannerMenu buildActivityTree() {
        CatTree catTree = loadCategoryTree();
        Property activities = loadActivityProperties();
        return ActivityTreeProvider.getActivityTree(activities, catTree);
    }

    /**
     * Builds the activity tree from the server data, falling back to a default tree if it is empty.
     *
     * @return the activity selection tree
     */
    public RoutePlannerMenu buildFallbackTree() {
        CatTree catTree = loadCategoryTree();
        Property activities = loadActivityProperties();

        return ActivityTreeProvider.getActivityTreeOrDefault(activities, catTree);
    }

    /**
     * @return the property tree of activity properties
     */
    public Property loadActivityProperties() {
        final String language = getLanguage();
        // A cached empty set is treated as stale and fetched again. A null result, meaning a load
        // failure, is passed on unchanged.
        Property activities = loadCachedOrWeb(requests.favouredSportsRequest(language), activitiesTreeKey(language), Property.class);

        // As a special case, treat an empty property set as a cache miss and retry
        if (activities != null && !activities.hasProperties()) {
            activities = refresh(requests.favouredSportsRequest(language), activitiesTreeKey(language), Property.class);
        }

        return activities;
    }

    /**
     * @return the property tree of enumerated qualifications
     */
    public Property loadQualificationProperties() {
        final String language = getLanguage();
        Property qualifications = loadCachedOrWeb(requests.outdoorQualificationsRequest(language), qualificationsTreeKey(language), Property.class);

        // As a special case, treat an empty property set as a cache miss and retry
        if (qualifications != null && !qualifications.hasProperties()) {
            qualifications = refresh(requests.outdoorQualificationsRequest(language), qualificationsTreeKey(language), Property.class);
        }

        return qualifications;
    }

    @Override
    protected ApiExecutor getExecutor() {
        return requests;
    }

    @Override
    protected boolean useApiCache() {
        return true;
    }

    /*
     * Loads the category tree, returning null if it has no content.
     */
    private CatTree loadCategoryTree() {
        String language = getLanguage();
        CatTree categoryTree = loadCachedOrWeb(requests.categoryTreeRequest(language), routingTreeKey(language), CatTree.class);

        // As a special case, treat an empty tree as a cache miss and retry
        if (categoryTree != null && !categoryTree.hasContent()) {
            categoryTree = refresh(requests.categoryTreeRequest(language), routingTreeKey(language), CatTree.class);
        }

        // A tree that is still empty after the refresh becomes null, so the builder yields an
        // empty menu and the default is used.
        return categoryTree == null || categoryTree.hasContent() ? categoryTree : null;
    }

    /*
     * Tag properties for the given activity, or null if none are available.
     */
    private Property loadCommunityProperties(String activity) {
        String language = getLanguage();
        Property categoryTagTree = loadCachedOrWeb(requests.tagsRequest(activity, language), communityPropertiesKey(activity, language), Property.class);

        // As a special case, treat an empty tree as a cache miss and retry
        if (categoryTagTree != null && !categoryTagTree.hasProperties()) {
            categoryTagTree = refresh(requests.tagsRequest(activity, language), communityPropertiesKey(activity, language), Property.class);
        }

        // An empty tag tree after the refresh is turned into null. The difficulties loader below
        // returns empty trees unchanged.
        return categoryTagTree == null || categoryTagTree.hasProperties() ? categoryTagTree : null;
    }

    /*
     * Difficulty properties for the given activity.
     */
    private Property loadCommunityDifficulties(String activity) {
        String language = getLanguage();
        Property categoryDifficultiesTree = loadCachedOrWeb(requests.difficultiesRequest(activity, language), communityDifficultiesKey(activity, language), Property.class);

        // As a special case, treat an empty tree as a cache miss and retry
        if (categoryDifficultiesTree != null && !categoryDifficultiesTree.hasProperties()) {
            categoryDifficultiesTree = refresh(requests.difficultiesRequest(activity, language), communityDifficultiesKey(activity, language), Property.class);
        }

        return categoryDifficultiesTree;
    }

    /**
     * Properties for image licenses as stored on the server.
     *
     * @return the hierarchy of image licenses, or null if unavailable.
     */
    public Property loadImageLicenses() {
        String language = getLanguage();
        Property imageLicenses = loadCachedOrWeb(requests.imageLicensesRequest(language), imageLicensesKey(language), Property.class);

        // Special case: treat an empty tree as a cache miss
        if (imageLicenses != null && !imageLicenses.hasProperties()) {
            imageLicenses = refresh(requests.imageLicensesRequest(language), imageLicensesKey(language), Property.class);
        }

        return imageLicenses;
    }

    /*
     * Cache keys
     */
    private String routingTreeKey(String language) {
        // Keys include the language, and for per-activity data also the activity id, so cached
        // data for one language or activity is never reused for another.
        return "routingtree-nonpruned-" + language;
    }

    private String activitiesTreeKey(String language) {
        return "activitiestree-nonpruned-" + language;
    }

    private String qualificationsTreeKey(String language) {
        return "qualificationstree-nonpruned-" + language;
    }

    private String communityPropertiesKey(String activity, String language) {
        return "community-properties-" + language + "-" + activity;
    }

    private String communityDifficultiesKey(String activity, String language) {
        return "community-difficulties-" + language + "-" + activity;
    }

    private String imageLicensesKey(String language) {
        return "imageLicenses-" + language;
    }
}
