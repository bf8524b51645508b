/*
 * Event value with no setters, carrying an action and, depending on the factory used, either a
 * collection of tours or points or a category list; the payload not used by that factory stays
 * null.
 */
package de.mirorix.api;

import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class EventMessage
{
    private Action action;
    private List<Category> categories;
    private Collection<TourOrPoi> tourOrPois;

    public enum Action
    {
        CLEAR,
        ADD_ALL,
        ADD_PUBLISHED_OR_OWN,
        ON_TASK_UPDATED,
        CATEGORIES_LOADED,
        LOAD_CATEGORY_ICON
    }

    private EventMessage(Action action)
    {
        this.action = action;
    }

    /**
     * Only the ADD_ALL and ADD_PUBLISHED_OR_OWN factories reach this constructor.
     */
    private EventMessage(Action action, Collection<TourOrPoi> list)
    {
        this(action);
        this.tourOrPois = list;
    }

    private EventMessage(List<Category> categories)
    {
        // A category payload is always tagged CATEGORIES_LOADED.
        this(Action.CATEGORIES_LOADED);
        this.categories = categories;
    }

    public static EventMessage clear()
    {
        return new EventMessage(Action.CLEAR);
    }

    public static EventMessage taskUpdated()
    {
        return new EventMessage(Action.ON_TASK_UPDATED);
    }

    public static EventMessage categoriesLoaded(List<Category> categories)
    {
        return new EventMessage(categories);
    }

    public static EventMessage loadCategoryIcon()
    {
        return new EventMessage(Action.LOAD_CATEGORY_ICON);
    }

    public static EventMessage addAll(Collection<TourOrPoi> list)
    {
        return new EventMessage(Action.ADD_ALL, list);
    }

    public static EventMessage addPublishedOrOwn(Collection<TourOrPoi> list)
    {
        return new EventMessage(Action.ADD_PUBLISHED_OR_OWN, list);
    }

    public Action getAction()
    {
        return action;
    }

    public Collection<TourOrPoi> getTourOrPois()
    {
        // Returns a fresh empty set instead of null, so receivers can iterate without checks;
        // changes made to that set are not kept.
        return tourOrPois != null ? tourOrPois : new HashSet<TourOrPoi>();
    }

    public List<Category> getCategories()
    {
        // No empty-list substitute here: the result is null for messages not built by
        // categoriesLoaded.
        return categories;
    }
}
