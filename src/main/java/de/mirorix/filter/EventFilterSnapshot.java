/*
 * Holds editable event filter settings that start from another settings object. Dates and tags can
 * be changed through the package-private setters. differsFrom then tells whether the result no
 * longer matches a given settings object.
 */
package de.mirorix.filter;

import java.util.ArrayList;
import java.util.List;

public class EventFilterSnapshot implements EventFilterSettings {

    private long dateFrom;
    private long dateTo;
    private List<String> tags;

    public EventFilterSnapshot(EventFilterSettings original) {
        dateFrom = original.getDateFrom();
        dateTo = original.getDateTo();
        // The tag list is kept as the same object the original returned, not copied, so setTag
        // changes that list. Null is replaced by an empty list so setTag can always call contains,
        // add and remove.
        tags = original.getSelectedPropertyTags();
        if (tags == null) {
            tags = new ArrayList<>();
        }
    }

    @Override
    public long getDateFrom() {
        return dateFrom;
    }

    @Override
    public long getDateTo() {
        return dateTo;
    }

    @Override
    public List<String> getSelectedPropertyTags() {
        return tags;
    }

    void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Keeps each tag at most once: adding a present tag or removing an absent one does nothing.
     */
    void setTag(String tag, boolean checked) {
        if (checked) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        } else {
            if (tags.contains(tag)) {
                tags.remove(tag);
            }
        }
    }

    /**
     * The settings passed in must return a non-null tag list, since tagsDiffer reads its size.
     */
    boolean differsFrom(EventFilterSettings settings) {
        return datesDiffer(settings.getDateFrom(), settings.getDateTo())
                || tagsDiffer(settings.getSelectedPropertyTags());
    }

    private boolean datesDiffer(long dateFrom, long dateTo) {
        return getDateFrom() != dateFrom || getDateTo() != dateTo;
    }

    /**
     * Order does not matter: [a, b] against [b, a] has equal size and every selected tag is
     * present, so it is unchanged. The size check comes first so that a subset cannot pass as
     * equal.
     */
    private boolean tagsDiffer(List<String> tags) {
        List<String> selected = getSelectedPropertyTags();
        if (selected.size() != tags.size()) {
            return true;
        }

        // Same size, now see if elements match
        for (String tag : selected) {
            if (!tags.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
