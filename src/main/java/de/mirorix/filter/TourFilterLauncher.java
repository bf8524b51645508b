package de.mirorix.filter;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.HostAdapters;
import com.zendelix.framework.filter.Callback;

/**
 * Helps create the filter dialog for trail tours or pois.
 *
 */
public class TourFilterLauncher {

    /**
     * The activity that hosts the dialog when show is called.
     */
    private BaseActivity activity;

    /**
     * Creates a new instance
     *
     * @param activity The activity in which the dialog should appear
     */
    public TourFilterLauncher(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows a new dialog.
     *
     * @param filterSettings The current filter settings
     * @param callback Invoked when the user applies changed filters
     */
    public void show(TourFilterSettings filterSettings, Callback<TourFilterSettings> callback) {
        // The callback fires only when the user applies changed settings; cancelling or applying
        // without changes sends nothing.
        TourFilterDialog.newInstance()
                .setSettings(filterSettings)
                .setCallback(callback)
                .show(HostAdapters.forActivity(activity));
    }
}
