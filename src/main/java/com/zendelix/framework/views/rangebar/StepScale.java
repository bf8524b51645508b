/*
 * Computes each tick's value as min plus index times step, multiplied by the factor, and inverts
 * that by rounding to the nearest tick and clamping to the valid indices.
 */
package com.zendelix.framework.views.rangebar;

/**
 * Ticks from min to max in equal steps. With a factor every tick value is multiplied by it, so a
 * scale can step in one unit (miles) and give values in another (kilometres).
 */
public class StepScale implements RangeScale {

    private final double min;
    private final double step;
    private final double factor;
    private final int tickCount;

    public StepScale(double min, double max, double step) {
        this(min, max, step, 1);
    }

    public StepScale(double min, double max, double step, double factor) {
        this.min = min;
        this.step = step;
        this.factor = factor;
        // The span is rounded before one is added, so min 0, max 10, step 3 gives round(3.33) + 1
        // = 4 ticks with the last at 9, and max itself need not be a tick.
        this.tickCount = (int) Math.round((max - min) / step) + 1;
    }

    @Override
    public int getTickCount() {
        return tickCount;
    }

    @Override
    public int getIndex(double value) {
        // The factor is divided out first, so with factor 2 a value of 8 is matched against tick
        // values 4 apart in the stepped unit.
        double index = Math.round((value / factor - min) / step);
        return (int) Math.max(0, Math.min(getMaxIndex(), index));
    }

    @Override
    public double getValue(int index) {
        return (min + index * step) * factor;
    }

    @Override
    public double getMaxValue() {
        return getValue(getMaxIndex());
    }

    @Override
    public int getMaxIndex() {
        return tickCount - 1;
    }
}
