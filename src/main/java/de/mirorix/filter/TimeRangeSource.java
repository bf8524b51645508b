package de.mirorix.filter;

/**
 * Definition of a source of a time range
 *
 */
public interface TimeRangeSource {

    /**
     * @return TimeRange, containing a start Time
     */
    TimeRange getTimeRange();

}
