package de.mirorix.filter;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

/**
 * Stores the selected time range by enum name, so renaming a constant breaks ranges that are
 * already stored.
 */
public class TimeRangePreferences extends BasePreferences implements TimeRangeSource {

    public TimeRangePreferences(Context context) {
        super(context, "CONDITION_FILTER_PREFERENCES");
    }

    /**
     * Stores default values for time range
     */
    public void resetTimeRange() {
        storeTimeRange(defaultTimeRange());
    }

    /**
     * @return The stored time range, or the default one if none is stored
     */
    @Override
    public TimeRange getTimeRange() {
        // valueOf throws if the stored name matches no constant.
        return TimeRange.valueOf(getString("selected_time_range", defaultTimeRange().name()));
    }

    /**
     * @param source The object whose time range should be stored
     */
    public void copyFrom(TimeRangeSource source) {
        // A null source, or a source returning a null range, leaves the stored value untouched.
        if (source != null) {
            storeTimeRange(source.getTimeRange());
        }
    }

    private void storeTimeRange(TimeRange timeRange) {
        if (timeRange != null) {
            putString("selected_time_range", timeRange.name());
        }
    }

    private TimeRange defaultTimeRange() {
        return TimeRange.TWO_WEEKS;
    }
}
