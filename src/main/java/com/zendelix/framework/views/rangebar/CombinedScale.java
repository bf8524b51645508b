/*
 * Implements RangeScale by delegating to two scales. Indices past the first scale's last index are
 * shifted onto the second scale.
 */
package com.zendelix.framework.views.rangebar;

/**
 * Two scales joined end to start, the last tick of the first being the first tick of the second
 * (0-10 by 1 and 10-50 by 10 give 0, 1, ..., 10, 20, ..., 50).
 */
public class CombinedScale implements RangeScale {

    private final RangeScale first;
    private final RangeScale second;

    public CombinedScale(RangeScale first, RangeScale second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getTickCount() {
        // The shared tick is counted once: 11 + 5 - 1 = 15 in the example.
        return first.getTickCount() + second.getTickCount() - 1;
    }

    @Override
    public int getIndex(double value) {
        // A value equal to the first scale's maximum stays in the first, so 10 gives index 10.
        if (value <= first.getMaxValue()) {
            return first.getIndex(value);
        }
        // Offset by the first scale's last index: in the example 30 is index 2 of the second
        // scale, so 10 + 2 = 12.
        return first.getMaxIndex() + second.getIndex(value);
    }

    @Override
    public double getValue(int index) {
        if (index <= first.getMaxIndex()) {
            return first.getValue(index);
        }
        // Reverses the offset: index 12 becomes second-scale index 2, value 30.
        return second.getValue(index - first.getMaxIndex());
    }

    @Override
    public double getMaxValue() {
        return second.getMaxValue();
    }

    @Override
    public int getMaxIndex() {
        return getTickCount() - 1;
    }
}
