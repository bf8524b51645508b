/*
 * Time range source that always reports TimeRange.TWO_WEEKS and holds no state.
 */
package de.mirorix.filter;

/**
 * A fixed time range of two weeks, used where no stored time range applies (offline searches).
 */
public class TwoWeeksTimeRange implements TimeRangeSource {

    @Override
    public TimeRange getTimeRange() {
        return TimeRange.TWO_WEEKS;
    }
}
