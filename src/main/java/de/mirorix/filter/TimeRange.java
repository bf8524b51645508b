package de.mirorix.filter;

import com.zendelix.eggental.R;
import com.zendelix.units.UnitFactory;

import de.mirorix.helpers.DateUtils2;

/**
 * Defines a time range reaching back from now, such as the last two weeks or last year
 *
 */
public enum TimeRange {
    /**
     * The day count doubles as the lookup key in fromDays, so two entries must never share a
     * count.
     */
    TWO_WEEKS(14, R.string.zwei_Wochen),
    ONE_MONTH(30, R.string.ein_Monat),
    ONE_YEAR(365, R.string.ein_Jahr);

    private int days;
    private int labelResId;

    TimeRange(int days, int labelResId) {
        this.days = days;
        this.labelResId = labelResId;
    }

    /**
     * Helper method. Finds the matching {@link TimeRange} for a given number of days
     *
     * @param days An amount of days
     * @return TwoWeeks if a range cannot be found
     */
    public static TimeRange fromDays(int days) {
        // Any unmatched count falls back to TWO_WEEKS, so an unknown stored value still yields a
        // usable range.
        for (TimeRange timeRange : TimeRange.values()) {
            if (timeRange.getDays() == days) {
                return timeRange;
            }
        }
        return TWO_WEEKS;
    }

    public int getDays() {
        return days;
    }

    /**
     * Determines the absolute start time for this range
     *
     * @return the start time as a long value
     */
    public long getStartMillis() {
        // Computed from the current clock on every call, so two calls give slightly different
        // values; for example, ONE_MONTH is now minus 30 days.
        return System.currentTimeMillis() - UnitFactory.timeUnits().daysToMillis(getDays());
    }

    /**
     * @return The start time formatted for display
     */
    public String getLabel() {
        return DateUtils2.formatUtc(getStartMillis());
    }

    public int getLabelResId() {
        return labelResId;
    }
}
