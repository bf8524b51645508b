package de.mirorix.filter;

import android.content.Context;

import de.mirorix.objects.TreeType;

/**
 * Creates the filter preferences.
 *
 */
public class FilterFactory {

    /**
     * Every preferences object created here shares this context.
     */
    private Context context;

    public FilterFactory(Context context) {
        this.context = context;
    }

    /**
     * @param treeType The tree type that should be filtered
     * @return A preferences object that collects tree filters
     */
    public WwFilterPreferences newTreeFilter(TreeType treeType) {
        // Each call returns a new preferences object; callers should not expect one shared
        // instance.
        return new WwFilterPreferences(context, treeType);
    }

    /**
     * @return TimeRangePreferences preferences object that collects filter for a time range
     */
    public TimeRangePreferences newTimeRangePreferences() {
        // Backed by the "CONDITION_FILTER_PREFERENCES" store, so every instance reads the same
        // stored range.
        return new TimeRangePreferences(context);
    }

    /**
     * @return TourFilterPreferences preferences object that collects filter for a tour
     */
    public TourFilterPreferences newLocationFilterPreferences() {
        // The method name says location, but it returns tour filter preferences.
        return new TourFilterPreferences(context);
    }

    /**
     * @return EventFilterPreferences preferences object that collects filter for an event
     */
    public EventFilterPreferences newEventFilterPreferences() {
        // Backed by the "EVENT_FILTER_PREFERENCES" store.
        return new EventFilterPreferences(context);
    }
}
