/*
 * Shows every TimeRange as a single-choice list in an AlertDialog over the given activity, and
 * returns the tapped entry to the callback wrapped in a new TimeRangeSource. Nothing is stored
 * between calls; each show builds its own labels and its own dialog.
 */
package de.mirorix.filter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zendelix.framework.filter.Callback;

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

    /**
     * Shows the time ranges to choose from, the current one checked; a range chosen reaches the
     * callback.
     *
     * @param source The current time range
     * @param callback Receives the chosen time range
     */
    public void show(TimeRangeSource source, final Callback<TimeRangeSource> callback) {
        // values() is in declaration order, so each constant's ordinal is also its index here;
        // that lets the ordinal of the current range mark the checked row.
        final TimeRange[] ranges = TimeRange.values();
        String[] labels = new String[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            labels[i] = activity.getString(ranges[i].getLabelResId());
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, source.getTimeRange().ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The dialog closes on the first tap, with no confirm button, and the
                        // callback runs after the dismiss.
                        dialog.dismiss();
                        callback.accept(new TimeRangeSource() {
                            @Override
                            public TimeRange getTimeRange() {
                                return ranges[which];
                            }
                        });
                    }
                })
                .show();
    }
}
