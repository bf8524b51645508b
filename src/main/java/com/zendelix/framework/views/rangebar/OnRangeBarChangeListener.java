/*
 * Callback through which RangeBar reports its thumb indices after a drag or a change made in code.
 */
package com.zendelix.framework.views.rangebar;

public interface OnRangeBarChangeListener {

    /**
     * Called whenever a thumb moves, and when the thumbs are set in code.
     */
    void onRangeChanged(RangeBar rangeBar, int leftIndex, int rightIndex);
}
