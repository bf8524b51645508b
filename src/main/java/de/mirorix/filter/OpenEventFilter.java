/*
 * Event filter settings with both dates at 0 and no tags, made only through create.
 * EventFilterDialog's reset button copies its two dates into the dialog's snapshot.
 */
package de.mirorix.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The event filter that lets every event through: no dates (0 means not set) and no tags. Its tag
 * list is new on every call, as the dialog's snapshot edits the list it is given.
 */
public class OpenEventFilter implements EventFilterSettings {

    private OpenEventFilter() {
    }

    public static EventFilterSettings create() {
        return new OpenEventFilter();
    }

    @Override
    public long getDateFrom() {
        // The same 0 that EventFilterDialog labels as an unset date.
        return 0;
    }

    @Override
    public long getDateTo() {
        return 0;
    }

    @Override
    public List<String> getSelectedPropertyTags() {
        return new ArrayList<>();
    }
}
