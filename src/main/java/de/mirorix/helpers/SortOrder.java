/*
 * Maps a list order chosen by position onto the list adapter's SortMode, and falls back to
 * alphabetical order when distance sorting is not possible.
 */
package de.mirorix.helpers;

import de.mirorix.fragments.ContainerListener.SortMode;

/**
 * The order of an object list, named as in links and list tab keys; its index is the one of the
 * configured preselected list item.
 */
public enum SortOrder {
    ALPHABET,
    DISTANCE,
    EVENT_DATE,
    CONDITION_DATE;

    /**
     * The index is the declaration position, so reordering the constants changes what stored
     * indices mean; an out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public static SortOrder fromIndex(int index) {
        return values()[index];
    }

    /**
     * Distance sorting needs the location check to accept the current position; otherwise the list
     * is sorted alphabetically.
     */
    public SortMode toSortType(SpatialFilter.LocationCheck check) {
        if (this == DISTANCE) {
            return check.accepts() ? SortMode.DISTANCE : SortMode.ALPHABET;
        }
        // Relies on SortMode having a constant with the same name; if it does not, valueOf throws
        // IllegalArgumentException.
        return SortMode.valueOf(name());
    }
}
