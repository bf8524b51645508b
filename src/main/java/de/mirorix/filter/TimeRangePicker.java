package de.mirorix.filter;

import de.mirorix.activities.BaseActivity;

/**
 * Helps pick the time range of a condition search.
 *
 */
public class TimeRangePicker {

    /**
     * The activity that hosts the picker.
     */
    private BaseActivity activity;

    /**
     * Creates a new instance
     *
     * @param activity The activity in which the picker should appear
     */
    public TimeRangePicker(BaseActivity activity) {
        this.activity = activity;
    }
}
