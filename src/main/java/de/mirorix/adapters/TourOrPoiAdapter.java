/*
 * Shows tours, POIs and related entries in a list that can sort, filter, index sections by first
 * letter and pin separator rows. Items enter through replaceItems, addItems, removeItems or
 * clearItems, and each of these calls notifyDataSetChanged. That method either regroups the list
 * through the registered filters or strips separator rows before the list redraws. The sort mode
 * supplies the comparator, and updateSectionIndex builds the letter index only for alphabetical
 * sorting without filters. View types come from each item's type and the groupByType flag, and ski
 * resorts become snow report rows when that mode is set.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import de.mirorix.fragments.ContainerListener.SortMode;
import de.mirorix.helpers.AppLog;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sort.StringComparator;
import de.mirorix.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for tours and POIs with sorting, filtering, section indexing <br />
 * and pinned section support.
 */

public class TourOrPoiAdapter extends SelectableListAdapter<TourOrPoi> implements SectionIndexer, PinnedSectionListView.PinnedSectionAdapter {

    private Context context;
    /**
     * Sorted first letters of titles, or null whenever no index is built; getSections returns an
     * empty array in that case.
     */
    private String[] sectionTitles = {};
    /**
     * Maps each first letter to the lowest position whose title starts with it.
     */
    private HashMap<String, Integer> sectionIndex;
    private SortMode sortMode;
    private List<ListFilter> filters;
    /**
     * Number of non-empty filter groups after the last applyFilters. getVisibleCount subtracts it
     * from the row count, and a non-zero value makes removeFilteredItems strip separator rows.
     */
    private int hiddenCount;
    private boolean groupByType;
    private boolean showDistance;
    private boolean snowReport;

    /**
     * Create a new {@link TourOrPoiAdapter} with a given sort mode.
     *
     * @param context      the context
     * @param sort         the sort mode applied to items in the list
     * @param groupByType  passed on when determining the view type of an item
     * @param showDistance whether the item views show the distance
     */
    public TourOrPoiAdapter(Context context, SortMode sort, boolean groupByType, boolean showDistance) {
        super(context);
        this.context = context;
        this.filters = new ArrayList<>();
        this.hiddenCount = 0;
        this.sortMode = sort;
        this.groupByType = groupByType;
        this.showDistance = showDistance;
    }

    /** A snow report's ski resorts show as snow report rows. */
    public TourOrPoiAdapter withSnowReport(boolean snowReport) {
        // getItemViewType reads this flag on each call, so the flag decides whether ski resorts
        // use the snow report row type; the method returns this so it can be chained.
        this.snowReport = snowReport;
        return this;
    }

    public Comparator<TourOrPoi> getComparator() {
        return sortMode.getComparator();
    }

    @Override
    protected ListItemView<TourOrPoi> createItemView(Context context, ViewGroup parent, int viewType) {
        ListItemView<TourOrPoi> view;
        // Section and snow report rows are built without the distance flag, and an unmatched type
        // falls back to the plain tour or POI row.
        switch (ListItems.Type.fromViewType(viewType)) {
            case TOUR_OR_POI:
                view = new ListItems.TourOrPoiView(context, parent).withShowDistance(showDistance);
                break;
            case SKI_RESORT:
                view = new ListItems.SkiResortView(context, parent).withShowDistance(showDistance);
                break;
            case SECTION:
                view = new ListItems.SectionView(context, parent);
                break;
            case SNOW_REPORT:
                view = new ListItems.SnowReportView(context, parent);
                break;
            case CONDITION:
                view = new ListItems.ConditionView(context, parent).withShowDistance(showDistance);
                break;
            case OFFER:
                view = new ListItems.OfferView(context, parent).withShowDistance(showDistance);
                break;
            case EVENT:
                view = new ListItems.EventView(context, parent).withShowDistance(showDistance);
                break;
            case COMMENT:
                view = new ListItems.CommentView(context, parent).withShowDistance(showDistance);
                break;
            case GEO_GAME:
                view = new ListItems.GeoGameView(context, parent).withShowDistance(showDistance);
                break;
            default:
                view = new ListItems.TourOrPoiView(context, parent).withShowDistance(showDistance);
        }
        return view;
    }

    @Override
    protected boolean isAccepted(TourOrPoi item) {
        // Items of unknown type are rejected; comments ("Meine Kommentare") have a view type of their own.
        return item.getType() != OoiType.UNKNOWN;
    }

    /**
     * Replaces the items of this list adapter with the given ones, sorts them and triggers <br />
     * a {@link #notifyDataSetChanged()} at the end.
     *
     * @param items the items
     */
    public void replaceItems(List<TourOrPoi> items) {
        super.setItems(items);
        sortItems(); // sort the list given the selected sort setting for this tab
        // Must follow the sort, because the index stores positions in the sorted list.
        updateSectionIndex();
    }

    /**
     * Adds the given objects to the list adapter and triggers <br />
     * a {@link #notifyDataSetChanged()} at the end.
     *
     * @param items the items to add
     */
    public void addItems(Collection<? extends TourOrPoi> items) {
        getItems().addAll(items);
        sortItems();
        // The list is filtered here before the index is rebuilt, and updateSectionIndex then
        // notifies once more.
        notifyDataSetChanged();
        updateSectionIndex();

        AppLog.error(getClass(), sortMode + ": Added " + items.size() + " elements to list adapter. Whole size is now " + getCount());
    }

    /**
     * Removes the given objects from the list adapter and triggers <br />
     * a {@link #notifyDataSetChanged()} at the end.
     *
     * @param items the items
     */
    public void removeItems(Collection<? extends TourOrPoi> items) {
        // removeAll matches by equals; no re-sort is needed because removal keeps the existing
        // order.
        getItems().removeAll(items);
        notifyDataSetChanged();
        updateSectionIndex();
    }

    /**
     * clears all items and triggers a {@link #notifyDataSetChanged()}
     */
    public void clearItems() {
        getItems().clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // With filters, the list is regrouped on every notification; without them, separator rows
        // left from earlier filtering are removed.
        if (hasFilters()) {
            applyFilters();
        } else {
            removeFilteredItems();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Adds a list filter to this list adapter
     *
     * @param filter the filter
     */
    public void addFilter(ListFilter filter) {
        filters.add(filter);
    }

    private void sortItems() {
        // A null comparator leaves the list in its current order.
        Comparator<TourOrPoi> comp = this.sortMode.getComparator();
        if (comp != null) {
            try {
                Collections.sort(getItems(), comp);
            } catch (IllegalArgumentException ex) {
                String message = ex.getMessage();
                if (message == null) {
                    message = "Error occurred while sorting! ";
                }
                // For distance sorting the message adds the item count, up to 250
                // latitude,longitude pairs and the tracker's current location, or "null" when
                // there is none.
                if (this.sortMode == SortMode.DISTANCE) {
                    message += "\n" + getItems().size();
                    for (int i = 0; (i < 250 && i < getItems().size()); i++) {
                        message += " " + getItemAt(i).getLatitude();
                        message += "," + getItemAt(i).getLongitude();
                    }
                    message += "\n";

                    Location center = LocationTracker.getInstance().getLocation();
                    String centerString;
                    if (center == null)
                        centerString = "null";
                    else
                        centerString = center.getLatitude() + "," + center.getLongitude();
                    message += "center: " + centerString + "\n";
                }
                message += "Type of tab: " + this.sortMode.name();
                throw new IllegalArgumentException(message);
            }
        }
    }

    private boolean hasFilters() {
        return filters.size() > 0;
    }

    private void applyFilters() {
        // One grouping list per filter, in the order the filters were added.
        List<TourOrPoiList> filteredLists = new ArrayList<>();
        for (ListFilter filter : filters) {
            filteredLists.add(new TourOrPoiList(context, filter));
        }

        synchronized (getItems()) {
            for (TourOrPoi item : getItems()) {
                // Each item goes to the first filter whose list accepts it; an item that no filter
                // matches is not re-added and drops out of the adapter's items.
                for (TourOrPoiList filteredList : filteredLists) {
                    if (filteredList.addIfMatches(item)) {
                        break;
                    }
                }
            }
            // The items are rebuilt from the non-empty groups in filter order, and each of those
            // groups is counted in hiddenCount.
            hiddenCount = 0;
            getItems().clear();
            for (TourOrPoiList filteredList : filteredLists) {
                if (filteredList.hasItems()) {
                    hiddenCount++;
                    getItems().addAll(filteredList.getItems());
                }
            }
        }
    }

    private void removeFilteredItems() {
        // Runs only while filtering has left a non-zero count; separator rows are recognised by
        // their view type.
        if (hiddenCount != 0) {
            hiddenCount = 0;
            Iterator<TourOrPoi> iterator = getItems().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                iterator.next();
                int viewType = getItemViewType(index);
                if (ListItems.Type.fromViewType(viewType).isSeparator()) {
                    iterator.remove();
                }
                index++;
            }
        }
    }

    public int getVisibleCount() {
        return getCount() - hiddenCount;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With filters present some rows are not selectable, so the list is told that not all
        // items are enabled.
        return !hasFilters();
    }

    @Override
    public boolean isEnabled(int position) {
        // Pinned separator rows cannot be clicked; every other row can.
        return !isPinnedViewType(getItemViewType(position));
    }

    private void updateSectionIndex() {
        this.sectionTitles = null;
        this.sectionIndex = new HashMap<>();
        int size = this.getItems().size();

        // The section index is built only for alphabetical sorting without filters.
        if ((this.sortMode == SortMode.ALPHABET) && !hasFilters()) {
            // iterate backwards so each letter maps to its first position in the list
            for (int i = size - 1; i >= 0; i--) {
                String tempTitle = getItemAt(i).getTitle();
                if (tempTitle != null && tempTitle.length() != 0) {
                    tempTitle = tempTitle.trim();
                    if (tempTitle.length() > 0) {
                        // Titles made only of whitespace are skipped, and the letter is uppercased
                        // with German rules; titles "Alm", "apfel", "Berg" at 0, 1, 2 give A→0 and
                        // B→2, because lower positions are written last.
                        String tempSection = tempTitle.substring(0, 1).toUpperCase(Locale.GERMAN);
                        this.sectionIndex.put(tempSection, i);
                    }
                }
            }

            // build up section items
            Iterator<String> it = this.sectionIndex.keySet().iterator();
            List<String> sectionHeadlines = new ArrayList<>();
            while (it.hasNext()) {
                sectionHeadlines.add(it.next());
            }

            // HashMap key order is unspecified, so the letters are sorted with StringComparator
            // before they become the section array.
            Collections.sort(sectionHeadlines, new StringComparator());

            this.sectionTitles = new String[sectionHeadlines.size()];
            sectionHeadlines.toArray(this.sectionTitles);
        } else {
            this.sectionTitles = null;
        }

        // Ends in a refresh, so every caller of this method also triggers filtering or separator
        // removal.
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        return ListItems.Type.fromViewType(viewType).isSeparator();
    }

    @Override
    public int getViewTypeCount() {
        return ListItems.Type.count();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end, or an empty list, yields the type for a null item.
        TourOrPoi item = getItems().size() > 0 && position < getItems().size() ? getItemAt(position) : null;
        ListItems.Type type = ListItems.Type.of(item, groupByType);
        // With the snow report flag a ski resort row takes the snow report view type; all other
        // types pass through unchanged.
        return (snowReport && type == ListItems.Type.SKI_RESORT ? ListItems.Type.SNOW_REPORT : type).getViewType();
    }

    @Override
    public int getPositionForSection(int section) {
        if (this.sectionTitles == null) {
            return 0;
        }
        // Out-of-range sections and letters missing from the map both return position 0, the top
        // of the list.
        if (section >= this.sectionTitles.length || this.sectionIndex == null) {
            return 0;
        }

        String letter = this.sectionTitles[section];
        if (this.sectionIndex.get(letter) == null) {
            AppLog.info(getClass(), "indexer.get(letter) is null");
            return 0;
        }

        return this.sectionIndex.get(letter);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return this.sectionTitles != null ? this.sectionTitles : new String[0];
    }

    public int indexOfItem(TourOrPoi currentPoi) {
        // Uses equals; returns -1 when the item is not in the list.
        return getItems().indexOf(currentPoi);
    }
}
