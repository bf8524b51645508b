/*
 * Converts between tick indices and the values they stand for, clamping values outside the range
 * to the end ticks.
 */
package com.zendelix.framework.views.rangebar;

/**
 * Maps the tick indices of a {@link RangeBar} to values and back.
 */
public interface RangeScale {

    int getTickCount();

    /**
     * The index of the tick nearest to the value; values beyond the ends give the first or last
     * index.
     */
    int getIndex(double value);

    double getValue(int index);

    double getMaxValue();

    int getMaxIndex();
}
