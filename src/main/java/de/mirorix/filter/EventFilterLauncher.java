package de.mirorix.filter;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.HostAdapters;
import com.zendelix.framework.filter.Callback;

/**
 * Helps create the filter dialog for events.
 */
public class EventFilterLauncher {

    /**
     * The activity whose host adapter receives the dialog when show is called.
     */
    private BaseActivity activity;

    /**
     * Creates a new instance
     *
     * @param activity The activity in which the dialog should appear
     */
    public EventFilterLauncher(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows a new dialog.
     *
     * @param filterSettings The current filter settings
     * @param callback Receives the result of the dialog
     */
    public void show(EventFilterSettings filterSettings, Callback<EventFilterSettings> callback) {
        // Each call builds a fresh dialog, so no state carries over from an earlier one.
        EventFilterDialog.newInstance()
                .setFilter(filterSettings)
                .setListener(callback)
                .show(HostAdapters.forActivity(activity));
    }
}
