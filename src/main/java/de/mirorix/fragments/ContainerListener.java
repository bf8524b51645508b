/*
 * Callback interface for changes to a container's tour and POI elements. It also holds SortMode,
 * which maps each list tab's order to a comparator.
 */
package de.mirorix.fragments;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.sort.DateComparator;
import de.mirorix.sort.LocationDistanceComparator;
import de.mirorix.sort.TitleComparator;

/**
 * Told by a DetailListObjectContainer of every change of its elements; implemented by the list
 * fragments that show them.
 */
public interface ContainerListener {

	void onClear();

	void onItemRemoved(Set<TourOrPoi> elements, TourOrPoi removed);

	void onItemsRemoved(Set<TourOrPoi> elements, Collection<TourOrPoi> removed);

	void onFilterResult(Collection<TourOrPoi> filterResult);

	void onItemsAdded(Set<TourOrPoi> elements, List<TourOrPoi> added);

	void onCategoryObjectsLoaded(List<Category> categories, TreeType categoryType);

	/**
	 * The order of a list tab; its name is the tab's key.
	 */
	enum SortMode {
		ALPHABET,
		DISTANCE,
		EVENT_DATE,
		CONDITION_DATE;

		@SuppressWarnings("unchecked")
		public Comparator<TourOrPoi> getComparator() {
			// ALPHABET and any value not matched above fall to a new TitleComparator on each call.
			switch (this) {
				case DISTANCE:
					return LocationDistanceComparator.forCurrentLocation();
				case EVENT_DATE:
					return DateComparator.byNextDateFrom();
				case CONDITION_DATE:
					return DateComparator.byDayOfInspection();
				default:
					return new TitleComparator();
			}
		}
	}
}
