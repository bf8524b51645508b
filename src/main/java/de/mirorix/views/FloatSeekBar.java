/*
 * A float value is mapped onto the integer progress as value = min + progress / 10. setMax is
 * derived from the range. Changing either bound reads the value first, rebuilds max and writes the
 * value back.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar over a float range; the integer progress counts steps of one tenth from the minimum.
 */
public class FloatSeekBar extends SeekBar {
    private static final float STEPS_PER_UNIT = 10.0f;

    private float minValue = 0.0f;
    private float maxValue = 100.0f;

    public FloatSeekBar(Context context) {
        super(context);
    }

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The current value is kept when the range changes, clamped to the new range.
     */
    public void setMinValue(float minValue) {
        // Read before minValue changes, since getValue depends on it; otherwise the thumb would
        // keep its step instead of its value.
        float value = getValue();
        this.minValue = minValue;
        applyRange(value);
    }

    public void setMaxValue(float maxValue) {
        float value = getValue();
        this.maxValue = maxValue;
        applyRange(value);
    }

    public void setValue(float value) {
        // e.g. min 5 and value 7.34 give round(23.4) = 23, which reads back as 7.3; the SeekBar
        // clamps progress to 0..max.
        setProgress(Math.round((value - minValue) * STEPS_PER_UNIT));
    }

    public float getValue() {
        return minValue + getProgress() / STEPS_PER_UNIT;
    }

    private void applyRange(float value) {
        // 0..100 gives max 1000; a maximum below the minimum gives max 0 instead of a negative
        // max.
        setMax(Math.max(0, Math.round((maxValue - minValue) * STEPS_PER_UNIT)));
        setValue(value);
    }
}
