/*
 * Builds a column of seven date buttons, from today back to six days ago, and reports a tapped one
 * to the host activity. The host must implement DateSelectionListener. Each button shows a label
 * and the DateUtils2 formatted date. The first two buttons take their labels from fixed string
 * resources, and older days use DateUtils2.formatWeekday.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.SelectionButton;
import com.zendelix.units.UnitFactory;

import de.mirorix.helpers.DateUtils2;

/**
 * Description of the fragment which displays the available selection of dates the user can choose.
 */
public class DateSelectionFragment extends Fragment {

    private DateSelectionListener listener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.date_selection_fragment, container, false);
        final LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.fragment_date_selection_items);
        final long todayMillis = System.currentTimeMillis();
        itemContainer.addView(createDateButton(todayMillis, R.string.Heute));
        // Past days are found by subtracting whole days in millis from now, so each timestamp
        // keeps the current time of day rather than midnight.
        itemContainer.addView(createDateButton(todayMillis - UnitFactory.timeUnits().daysToMillis(1.0), R.string.Gestern));
        // Starts at 2 because today and yesterday already have buttons; i = 2..6 adds five more,
        // seven in total.
        for (int i = 2; i < 7; i++) {
            itemContainer.addView(createDateButton(todayMillis - UnitFactory.timeUnits().daysToMillis(i), 0));
        }
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails at attach time, with a readable
            // message.
            this.listener = (DateSelectionListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IDateSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    private SelectionButton createDateButton(final long millis, final int textResId) {
        // A textResId of 0 means no fixed label. The weekday text is shown instead, while any
        // positive id uses its string resource.
        final String label = textResId > 0 ? getString(textResId) : DateUtils2.formatWeekday(millis);
        final String subText = DateUtils2.formatDate(millis);
        final SelectionButton button = new SelectionButton(getActivity());
        button.setText(label);
        button.setSubText(subText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    // The host gets the fixed label for today and yesterday but the formatted date
                    // for older days, always with the millis the button was built from. The null
                    // check skips clicks after detach.
                    listener.onDateSelected(textResId > 0 ? label : subText, millis);
                }
            }
        });
        return button;
    }

    public interface DateSelectionListener {
        /**
         * Will be notified if a date is selected.
         * 
         * @param selectedText
         *            Localized result of the selection.
         * @param timestamp
         *            Millis which were the base for selection.
         */
        void onDateSelected(String selectedText, long timestamp);
    }
}
