/*
 * Keeps the set of tours and POIs shown in a detail list, plus a separate, accumulating set of
 * search results. Every change to the element set is reported to the registered ContainerListeners
 * through onClear, onItemsAdded or onItemsRemoved. On adding, each item's saved-offline flag is
 * set from mOfflineSet. add and addAll query that set without a null check, so setOfflineSet must
 * be called first. The mutating methods synchronize on the container itself.
 */
package de.mirorix.objects;

import de.mirorix.fragments.ContainerListener;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@OAModel
public class DetailListObjectContainer implements Iterable<TourOrPoi>{

    /**
     * A HashSet, so duplicates are decided by TourOrPoi equals/hashCode; adding an equal element
     * is skipped rather than replacing the existing one.
     */
    private Set<TourOrPoi> mElements = new HashSet<>();
    private Set<TourOrPoi> mSearchResult = new HashSet<>();
    private List<ContainerListener> mListeners = new ArrayList<>();

    /**
     * Ids of items saved offline, used to set each added element's savedOffline flag.
     */
    private Set<String> mOfflineSet;

    public void setOfflineSet(Set<String> offlineSet) {
        this.mOfflineSet = offlineSet;
    }

    /**
     * Clears and notifies all registered listeners too
     */
    public synchronized void clearElements() {
        // Only the element set is cleared; search results remain until clearSearchResult.
        mElements.clear();
        for (ContainerListener mListener : mListeners) {
            if (mListener != null) {
                mListener.onClear();
            }
        }
    }

    /**
     * Removes found items with the same ids from the data container, so that they get updated
     */
    public synchronized List<TourOrPoi> addPublishedOrOwn(Collection<TourOrPoi> elements) {
        // Removing equal elements first lets the incoming instances replace the old ones. For an
        // id already present, listeners therefore get onItemsRemoved, then onItemsAdded with the
        // new instance.
        if (elements != null) {
            removeAll(elements);
        }

        List<TourOrPoi> added = new ArrayList<>();

        if (elements != null) {
            for (TourOrPoi element : elements) {
                // Disabled elements are not added; if they were present, they stay removed.
                if (element.isEnabled()) {
                    if (mElements.add(element)) {
                        if (mOfflineSet != null) {
                            element.setSavedOffline(mOfflineSet.contains(element.getId()));
                        }
                        added.add(element);
                    }
                }
            }
        }

        // Safe with an empty list, since listeners are only called when something was added.
        informListenersOnNewElements(added);
        return added;
    }

    public Set<TourOrPoi> getElements() {
        return mElements;
    }

    /**
     * Adds all elements that have a title to the list. All other items get ignored
     */
    public synchronized void addAll(Collection<? extends TourOrPoi> elements) {
        List<TourOrPoi> added = new ArrayList<>();

        if (elements != null) {
            for (TourOrPoi element : elements) {
                if (element.hasTitle() && mElements.add(element)) {
                    element.setSavedOffline(mOfflineSet.contains(element.getId()));
                    added.add(element);
                }
            }
        }

        informListenersOnNewElements(added);
    }

    public synchronized void add(TourOrPoi element) {
        List<TourOrPoi> added = new ArrayList<>();
        if (element != null && element.hasTitle() && mElements.add(element)) {
            element.setSavedOffline(mOfflineSet.contains(element.getId()));
            added.add(element);
        }

        informListenersOnNewElements(added);
    }

    public synchronized void remove(TourOrPoi element) {
        if (mElements.remove(element)) {
            for (ContainerListener mListener : mListeners) {
                if (mListener != null) {
                    mListener.onItemRemoved(mElements, element);
                }
            }
        }
    }

    public synchronized void removeAll(Collection<TourOrPoi> elements) {
        // Listeners are notified only if at least one element was removed, but they receive the
        // whole requested collection.
        if (mElements.removeAll(elements)) {
            for (ContainerListener mListener : mListeners) {
                if (mListener != null) {
                    mListener.onItemsRemoved(mElements, elements);
                }
            }
        }
    }

    public synchronized TourOrPoi first() {
        // HashSet order is arbitrary, so which element is first is not defined by insertion.
        if (mElements.size() > 0) {
            return mElements.iterator().next();
        }
        return null;
    }

    public int size() {
        return mElements.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void setFilterResult(Collection<TourOrPoi> filterResult) {
        for (ContainerListener mListener : mListeners) {
            if (mListener != null) {
                mListener.onFilterResult(filterResult);
            }
        }
    }

    /**
     * Adds all elements of a search result
     * @param searchAdditions Passed on to the listeners as filter result
     */
    public void setSearchResult(Collection<TourOrPoi> elements, Collection<TourOrPoi> searchAdditions) {
        // Elements must not be null. An empty collection stores nothing and notifies no listener,
        // even if searchAdditions is non-empty.
        if (elements.size() > 0) {
            mSearchResult.addAll(elements);
            setFilterResult(searchAdditions);
        }
    }

    public Set<TourOrPoi> getSearchResult() {
        return mSearchResult;
    }

    public boolean hasSearchResult() {
        return mSearchResult.size() > 0;
    }

    public void clearSearchResult() {
        mSearchResult.clear();
    }

    @Override
    public Iterator<TourOrPoi> iterator() {
        // Returns a live iterator over mElements; the lock is held only while creating it, not
        // during iteration.
        synchronized (mElements) {
            return mElements.iterator();
        }
    }

    public void addListener(ContainerListener specificListener) {
        // Null and equal listeners are ignored, so each is notified once per event.
        if (specificListener != null && !mListeners.contains(specificListener)) {
            mListeners.add(specificListener);
        }
    }

    private void informListenersOnNewElements(List<TourOrPoi> added) {
        if (added.size() > 0) {
            for (ContainerListener listener : mListeners) {
                if (listener != null) {
                    listener.onItemsAdded(mElements, added);
                }
            }
        }
    }

    /**
     * Sends onItemsAdded with an empty added list so listeners can redraw from the current set;
     * this bypasses the empty check in informListenersOnNewElements.
     */
    public void refreshListeners() {
        for (ContainerListener listener : mListeners) {
            if (listener != null) {
                listener.onItemsAdded(mElements, new ArrayList<>());
            }
        }
    }

    public void informListenerOnCategoryObjectsLoaded(List<Category> categories, TreeType categoryType) {
        for (ContainerListener listener : mListeners) {
            if (listener != null) {
                listener.onCategoryObjectsLoaded(categories, categoryType);
            }
        }
    }
}
