/*
 * Full-screen dialog that edits the date range of an event filter. setFilter keeps the caller's
 * settings and builds a snapshot from them. The date buttons, the date pickers and the reset
 * button change only that snapshot, and the button labels are redrawn from it after every change.
 * On the positive button the snapshot goes to the callback, but only when it differs from the
 * original settings. setFilter must run before the views are bound, because bindViews reads the
 * snapshot at once.
 */
package de.mirorix.filter;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.BaseDialogFragment;
import com.zendelix.framework.filter.Callback;
import com.zendelix.framework.views.InflatedView;

import java.util.Calendar;

/**
 * Full-screen event filter dialog. It edits an EventFilterSnapshot of the given settings (the
 * date range; the selected tags are kept) and reports back only when the user applies changes.
 */
public class EventFilterDialog extends BaseDialogFragment {

    /**
     * Receives the edited snapshot; when it is null, applying does nothing beyond the base
     * dialog's handling.
     */
    private Callback<EventFilterSettings> callback;
    /**
     * The caller's settings, never changed here; they serve only as the reference for differsFrom.
     */
    private EventFilterSettings settings;
    /**
     * Working copy that every control writes to.
     */
    private EventFilterSnapshot snapshot;

    private Button dateFromButton;
    private Button dateToButton;

    /**
     * Configures buttons and behaviour through arguments that the base dialog reads.
     */
    public static EventFilterDialog newInstance() {
        Bundle args = new Bundle();
        args.putInt("positive_button", R.string.Filter_anwenden);
        args.putInt("negative_button", R.string.Abbrechen);
        args.putBoolean("cancelable", true);
        args.putBoolean("fullscreen", true);

        EventFilterDialog fragment = new EventFilterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before the dialog is shown.
     */
    public EventFilterDialog setFilter(EventFilterSettings settings) {
        this.settings = settings;
        this.snapshot = new EventFilterSnapshot(settings);
        return this;
    }

    public EventFilterDialog setListener(Callback<EventFilterSettings> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Nothing is shown for a null host or one that cannot show fragments at the moment.
     */
    public void show(AlertDialogFragment.ShowTarget target) {
        if (target == null || !target.canShow()) {
            return;
        }

        // The class name becomes the fragment tag in the host's fragment manager.
        super.show(target.getFragmentManager(), EventFilterDialog.class.getName());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.event_filter_view;
    }

    @Override
    protected void bindViews(InflatedView inflatedView) {
        dateFromButton = (Button) inflatedView.findView(R.id.event_filter_date_from);
        dateFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(snapshot.getDateFrom(), true);
            }
        });
        dateToButton = (Button) inflatedView.findView(R.id.event_filter_date_to);
        dateToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(snapshot.getDateTo(), false);
            }
        });

        Button resetButton = (Button) inflatedView.findView(R.id.event_filter_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's snapshot changes; nothing reaches the callback until the
                // positive button is pressed.
                EventFilterSettings open = OpenEventFilter.create();
                // The open filter's dates are 0, so both buttons switch to the label for an unset
                // date.
                snapshot.setDateFrom(open.getDateFrom());
                snapshot.setDateTo(open.getDateTo());
                updateDateButtons();
            }
        });

        // The first labels come from the snapshot, that is, from the settings given to setFilter.
        updateDateButtons();
    }

    @Override
    protected void onPositiveClicked(InflatedView inflatedView) {
        super.onPositiveClicked(inflatedView);

        // Accepting without changes fires no callback.
        if (snapshot.differsFrom(settings) && callback != null) {
            callback.accept(snapshot);
        }
    }

    /**
     * Opens a date picker on the given date, or today when none is set; a start date is stored as
     * the beginning of the picked day, an end date as its last millisecond.
     */
    private void pickDate(long date, final boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        if (date != 0) {
            calendar.setTimeInMillis(date);
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time-of-day fields, so the result is local midnight at the
                // start of the picked day; the month arrives 0-based from the picker, as
                // Calendar.set expects.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                if (isStart) {
                    snapshot.setDateFrom(picked.getTimeInMillis());
                } else {
                    // Worked: for a picked day D at 00:00, adding one day gives D+1 at 00:00, and
                    // subtracting 1 ms gives D at 23:59:59.999, so all of day D falls inside the
                    // range; add also rolls over month and year ends.
                    picked.add(Calendar.DAY_OF_MONTH, 1);
                    snapshot.setDateTo(picked.getTimeInMillis() - 1);
                }
                updateDateButtons();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void updateDateButtons() {
        dateFromButton.setText(dateLabel(R.string.Von, snapshot.getDateFrom()));
        dateToButton.setText(dateLabel(R.string.Bis, snapshot.getDateTo()));
    }

    /**
     * "Von: 14. Dez. 2026", or "Von: Alle" for a date that is not set.
     */
    private String dateLabel(int labelResId, long date) {
        // 0 is treated as unset, as in pickDate; any other value is formatted in the device locale
        // with day, abbreviated month and year.
        String value = date != 0
                ? DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH)
                : getString(R.string.Alle);
        return getString(labelResId) + ": " + value;
    }
}
