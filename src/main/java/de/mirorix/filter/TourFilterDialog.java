/*
 * A full-screen dialog for editing tour filter settings. It has difficulty checkboxes, range bars
 * for length, ascent and duration, and property tag checkboxes. setSettings must be called before
 * the views are bound, because it creates the TourFilterState that every listener writes into.
 * Each widget change updates that state at once. When the positive button is pressed, the state
 * goes to the callback only if it differs from the settings the dialog was opened with. Range bar
 * positions map to values through RangeScale objects chosen by the unit system.
 */
package de.mirorix.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.format2.DistanceFormatter;
import com.zendelix.format2.ElevationFormatter;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.BaseDialogFragment;
import com.zendelix.framework.filter.Callback;
import com.zendelix.framework.views.InflatedView;
import com.zendelix.framework.views.rangebar.CombinedScale;
import com.zendelix.framework.views.rangebar.OnRangeBarChangeListener;
import com.zendelix.framework.views.rangebar.RangeBar;
import com.zendelix.framework.views.rangebar.RangeScale;
import com.zendelix.framework.views.rangebar.StepScale;
import com.zendelix.units.UnitFactory;
import com.zendelix.units2.UnitSystem;

import de.mirorix.application.Services;
import de.mirorix.format.FormatterFactory;
import de.mirorix.format.TimeFormatter;
import de.mirorix.objects.TourDifficulty;

import java.util.List;
import java.util.Locale;

public class TourFilterDialog extends BaseDialogFragment {

    private Callback<TourFilterSettings> callback;
    /**
     * The settings the dialog was opened with. It is never changed, so onPositiveClicked and the
     * reset path compare against the original values.
     */
    private TourFilterSettings settings;
    /**
     * Working copy that every listener edits and that is handed to the callback.
     */
    private TourFilterState state;

    // Difficulty checkboxes
    private CheckBox easyCheckBox;
    private CheckBox mediumCheckBox;
    private CheckBox hardCheckBox;

    // Range bars
    private RangeBar lengthBar;
    private RangeScale lengthScale;
    private RangeBar ascentBar;
    private RangeScale ascentScale;
    private RangeBar durationBar;
    private RangeScale durationScale;

    // Property checkboxes
    private CheckBox roundTripCheckBox;
    private CheckBox familyCheckBox;
    private CheckBox scenicCheckBox;
    private CheckBox diningCheckBox;
    private CheckBox cultureCheckBox;
    private CheckBox accessibleCheckBox;
    private CheckBox publicTransportCheckBox;

    /**
     * Dialog options go into the arguments Bundle, which Android keeps when the fragment is
     * recreated.
     */
    public static TourFilterDialog newInstance() {
        Bundle args = new Bundle();
        args.putInt("positive_button", R.string.Filter_anwenden);
        args.putInt("negative_button", R.string.Abbrechen);
        args.putBoolean("cancelable", true);
        args.putBoolean("fullscreen", true);

        TourFilterDialog fragment = new TourFilterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public TourFilterDialog setSettings(TourFilterSettings settings) {
        // The state is created from the same settings, so the state and the reference start out
        // equal.
        this.settings = settings;
        this.state = new TourFilterState(settings);
        return this;
    }

    public TourFilterDialog setCallback(Callback<TourFilterSettings> callback) {
        this.callback = callback;
        return this;
    }

    public void show(AlertDialogFragment.ShowTarget target) {
        // We're about to push a fragment, so make sure we can show it
        if (target == null || !target.canShow()) {
            return;
        }

        // The class name is used as the fragment tag.
        super.show(target.getFragmentManager(), TourFilterDialog.class.getName());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tour_filter_view;
    }

    @Override
    protected void bindViews(InflatedView inflatedView) {
        // Each listener writes into state, so this runs only after setSettings has created it.
        easyCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_difficulty_easy);
        easyCheckBox.setOnCheckedChangeListener(difficultyListener(TourDifficulty.SIMPLE));
        mediumCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_difficulty_medium);
        mediumCheckBox.setOnCheckedChangeListener(difficultyListener(TourDifficulty.MEDIUM));
        hardCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_difficulty_hard);
        hardCheckBox.setOnCheckedChangeListener(difficultyListener(TourDifficulty.HARD));

        final DistanceFormatter distanceFormatter = FormatterFactory.getInstance(getContext()).distances();
        final TextView lengthLabelMin = (TextView) inflatedView.findView(R.id.tour_filter_length_min);
        final TextView lengthLabelMax = (TextView) inflatedView.findView(R.id.tour_filter_length_max);
        lengthBar = (RangeBar) inflatedView.findView(R.id.tour_filter_length_bar);
        // The scale must exist before the bar gets its tick count and before any range callback
        // reads it.
        lengthScale = createLengthScale();
        lengthBar.setTickCount(lengthScale.getTickCount());
        lengthBar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftIndex, int rightIndex) {
                // The label text comes from the formatter's formatRange, using the scale maximum,
                // plus one for the left thumb, as the reference value.
                // the scale is in kilometres, the formatter takes metres
                lengthLabelMin.setText(distanceFormatter.formatRange(UnitFactory.lengthUnits().kilometersToMeters(lengthScale.getMaxValue() + 1), UnitFactory.lengthUnits().kilometersToMeters(lengthScale.getValue(leftIndex))));
                lengthLabelMax.setText(distanceFormatter.formatRange(UnitFactory.lengthUnits().kilometersToMeters(lengthScale.getMaxValue()), UnitFactory.lengthUnits().kilometersToMeters(lengthScale.getValue(rightIndex))));
                // Every thumb move stores the new range into state right away, not just when the
                // dialog is accepted.
                updateLength();
            }
        });

        final ElevationFormatter elevationFormatter = FormatterFactory.getInstance(getContext()).getAltitudeFormatter();
        final TextView ascentLabelMin = (TextView) inflatedView.findView(R.id.tour_filter_ascent_min);
        final TextView ascentLabelMax = (TextView) inflatedView.findView(R.id.tour_filter_ascent_max);
        ascentBar = (RangeBar) inflatedView.findView(R.id.tour_filter_ascent_bar);
        ascentScale = createAscentScale();
        ascentBar.setTickCount(ascentScale.getTickCount());
        ascentBar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftIndex, int rightIndex) {
                // Same pattern as length, but the ascent scale values go to the elevation
                // formatter without conversion.
                ascentLabelMin.setText(elevationFormatter.formatRange(ascentScale.getMaxValue() + 1, ascentScale.getValue(leftIndex)));
                ascentLabelMax.setText(elevationFormatter.formatRange(ascentScale.getMaxValue(), ascentScale.getValue(rightIndex)));
                updateAscent();
            }
        });

        final TimeFormatter timeFormatter = FormatterFactory.getInstance(getContext()).getTimeFormatter();
        final TextView durationLabelMin = (TextView) inflatedView.findView(R.id.tour_filter_duration_min);
        final TextView durationLabelMax = (TextView) inflatedView.findView(R.id.tour_filter_duration_max);
        durationBar = (RangeBar) inflatedView.findView(R.id.tour_filter_duration_bar);
        durationScale = createDurationScale();
        durationBar.setTickCount(durationScale.getTickCount());
        durationBar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftIndex, int rightIndex) {
                // Same pattern again for duration, with the time formatter.
                durationLabelMin.setText(timeFormatter.formatRange(durationScale.getMaxValue() + 1, durationScale.getValue(leftIndex)));
                durationLabelMax.setText(timeFormatter.formatRange(durationScale.getMaxValue(), durationScale.getValue(rightIndex)));
                updateDuration();
            }
        });

        // These tag strings must match those read back in applySettings and those TourFilter
        // compares. publicTransportFriendly is checked against a feature flag, the others against
        // property tags.
        roundTripCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_property_round_trip);
        roundTripCheckBox.setOnCheckedChangeListener(tagListener("loopTour"));
        familyCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_property_family);
        familyCheckBox.setOnCheckedChangeListener(tagListener("suitableforfamilies"));
        scenicCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_property_scenic);
        scenicCheckBox.setOnCheckedChangeListener(tagListener("scenic"));
        diningCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_property_dining);
        diningCheckBox.setOnCheckedChangeListener(tagListener("dining"));
        cultureCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_property_culture);
        cultureCheckBox.setOnCheckedChangeListener(tagListener("culture"));
        accessibleCheckBox = (CheckBox) inflatedView.findView(R.id.tour_filter_property_accessible);
        accessibleCheckBox.setOnCheckedChangeListener(tagListener("wheelchairSuitable"));
        publicTransportCheckBox =
                (CheckBox) inflatedView.findView(R.id.tour_filter_property_public_transport);
        publicTransportCheckBox.setOnCheckedChangeListener(tagListener("publicTransportFriendly"));

        Button resetButton = (Button) inflatedView.findView(R.id.tour_filter_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset passes through applySettings, so the widget listeners write the open
                // defaults into state. settings stays as opened, so accepting afterwards reports a
                // change only if the defaults differ from it.
                applySettings(OpenTourFilter.create()); // Reset to defaults
            }
        });

        // Runs last, when every scale and listener exists. CheckBox.setChecked notifies its
        // listener only when the checked state really changes, so boxes already in the right state
        // leave state untouched.
        applySettings(settings);
    }

    @Override
    protected void onPositiveClicked(InflatedView inflatedView) {
        super.onPositiveClicked(inflatedView);

        // The callback fires only when a callback is set and at least one value changed; otherwise
        // accepting just closes the dialog.
        if (state.differsFrom(settings) && callback != null) {
            // User made changes, so accept callback
            callback.accept(state);
        }
    }

    /**
     * Drives every widget from the given settings. getDifficulties and getTags must return
     * non-null lists, since contains is called on them.
     */
    private void applySettings(TourFilterSettings settings) {
        List<TourDifficulty> difficulties = settings.getDifficulties();
        easyCheckBox.setChecked(difficulties.contains(TourDifficulty.SIMPLE));
        mediumCheckBox.setChecked(difficulties.contains(TourDifficulty.MEDIUM));
        hardCheckBox.setChecked(difficulties.contains(TourDifficulty.HARD));

        // Bounds are turned into thumb positions through each scale's getIndex. Length values are
        // in kilometres, the units of the length scale.
        lengthBar.setThumbIndices(lengthScale.getIndex(settings.getMinLength()), lengthScale.getIndex(settings.getMaxLength()));
        ascentBar.setThumbIndices(ascentScale.getIndex(settings.getMinAscent()), ascentScale.getIndex(settings.getMaxAscent()));
        durationBar.setThumbIndices(durationScale.getIndex(settings.getMinDuration()),
                      durationScale.getIndex(settings.getMaxDuration()));

        List<String> tags = settings.getTags();
        roundTripCheckBox.setChecked(tags.contains("loopTour"));
        familyCheckBox.setChecked(tags.contains("suitableforfamilies"));
        scenicCheckBox.setChecked(tags.contains("scenic"));
        diningCheckBox.setChecked(tags.contains("dining"));
        cultureCheckBox.setChecked(tags.contains("culture"));
        accessibleCheckBox.setChecked(tags.contains("wheelchairSuitable"));
        publicTransportCheckBox.setChecked(tags.contains("publicTransportFriendly"));
    }

    /**
     * Builds a length scale in kilometres from three StepScale segments. For metric: 0 to 10 in
     * steps of 1, 10 to 50 in steps of 10, and 50 to 200 in steps of 50. For imperial, each
     * segment also gets the miles-to-kilometres factor, and the last segment ends at 150.
     */
    private RangeScale createLengthScale() {
        CombinedScale lengthScale;
        if (Services.getUsageTracker().getMeasurementUnitSystem().resolve(Locale.getDefault()) ==
            UnitSystem.IMPERIAL) {
            StepScale stepScale1 = new StepScale(0, 10, 1, UnitFactory.lengthUnits().milesToKilometers(1));
            StepScale stepScale2 = new StepScale(10, 50, 10, UnitFactory.lengthUnits().milesToKilometers(1));
            StepScale stepScale3 = new StepScale(50, 150, 50, UnitFactory.lengthUnits().milesToKilometers(1));
            lengthScale = new CombinedScale(new CombinedScale(stepScale1, stepScale2), stepScale3);
        } else {
            StepScale stepScale1 = new StepScale(0, 10, 1);
            StepScale stepScale2 = new StepScale(10, 50, 10);
            StepScale stepScale3 = new StepScale(50, 200, 50);
            lengthScale = new CombinedScale(new CombinedScale(stepScale1, stepScale2), stepScale3);
        }

        return lengthScale;
    }

    /**
     * Ascent uses one segment: 0 to 2000 in steps of 100 for metric. For imperial it is 0 to 6000
     * in steps of 100, with the feet-to-metres factor.
     */
    private RangeScale createAscentScale() {
        RangeScale ascentScale;
        if (Services.getUsageTracker().getMeasurementUnitSystem().resolve(Locale.getDefault()) ==
            UnitSystem.IMPERIAL) {
            ascentScale =
                    new StepScale(0, 6000, 100, UnitFactory.lengthUnits().feetToMeters(1));
        } else {
            ascentScale = new StepScale(0, 2000, 100);
        }

        return ascentScale;
    }

    /**
     * Duration uses the same scale in every unit system: 0 to 600 in steps of 30.
     */
    private RangeScale createDurationScale() {
        return new StepScale(0, 600, 30);
    }

    /**
     * The difficulty passed in is captured by the listener, so each checkbox toggles only its own
     * difficulty in state.
     */
    private CompoundButton.OnCheckedChangeListener difficultyListener(final TourDifficulty difficulty) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                state.setDifficulty(difficulty, isChecked);
            }
        };
    }

    private void updateLength() {
        // Reads the bar's current thumb indices rather than those passed to the callback; both
        // come from the same bar.
        state.setLengthRange(lowerValue(lengthScale, lengthBar), upperValue(lengthScale, lengthBar));
    }

    private void updateAscent() {
        state.setAscentRange(lowerValue(ascentScale, ascentBar), upperValue(ascentScale, ascentBar));
    }

    private void updateDuration() {
        state.setDurationRange(lowerValue(durationScale, durationBar),
                               upperValue(durationScale, durationBar));
    }

    /**
     * The lower bound is always the scale value at the left thumb, so the first tick gives the
     * scale's lowest value, not an open bound.
     */
    private double lowerValue(RangeScale scale, RangeBar rangeBar) {
        return scale.getValue(rangeBar.getLeftIndex());
    }

    /**
     * @return Double.MAX_VALUE when the right thumb is at the last index, meaning no upper bound
     */
    private double upperValue(RangeScale scale, RangeBar rangeBar) {
        // Example: on the duration scale (0 to 600, step 30), putting the right thumb on the last
        // index stores Double.MAX_VALUE instead of the top tick value. Longer tours then still
        // pass TourFilter's upper check.
        return scale.getMaxIndex() == rangeBar.getRightIndex() ? Double.MAX_VALUE :
                scale.getValue(rangeBar.getRightIndex());
    }

    /**
     * Each tag checkbox adds or removes its captured tag string in state.
     */
    private CompoundButton.OnCheckedChangeListener tagListener(final String tag) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                state.setTag(tag, isChecked);
            }
        };
    }
}
