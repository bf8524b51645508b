/*
 * Checks tick-based range scales. A step scale maps an index to a value, and a combined scale
 * chains two scales so their shared boundary tick counts once. Index lookup rounds to the nearest
 * tick and clamps outside the range.
 */
package com.zendelix.framework.views.rangebar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RangeScaleTest {

	/** The metric length scale of the tour filter: 0-10 by 1, 10-50 by 10, 50-200 by 50 km (18 ticks). */
	private final RangeScale length = new CombinedScale(
			new CombinedScale(new StepScale(0, 10, 1), new StepScale(10, 50, 10)), new StepScale(50, 200, 50));

	@Test
	public void combinedScaleSharesTheJoiningTicks() {
		// 11 ticks for 0 to 10, 4 more for 20 to 50 and 3 more for 100 to 200 give 18; index 10 is
		// the shared 10, 11 is 20 and 15 is 100.
		assertEquals(18, length.getTickCount());
		assertEquals(17, length.getMaxIndex());
		assertEquals(200.0, length.getMaxValue(), 0.0);
		assertEquals(10.0, length.getValue(10), 0.0);
		assertEquals(20.0, length.getValue(11), 0.0);
		assertEquals(100.0, length.getValue(15), 0.0);
	}

	@Test
	public void indexAndValueMapBothWaysAndOpenEndsClampToTheLastTick() {
		for (int i = 0; i <= length.getMaxIndex(); i++) {
			assertEquals(i, length.getIndex(length.getValue(i)));
		}
		// Values past either end clamp, MAX_VALUE to index 17 and -5 to 0; 31 lies between index
		// 12 (30) and 13 (40) and is nearer to 30.
		assertEquals(length.getMaxIndex(), length.getIndex(Double.MAX_VALUE));
		assertEquals(0, length.getIndex(-5));
		// Between ticks the nearer one wins.
		assertEquals(12, length.getIndex(31));
	}

	@Test
	public void factorScalesTheStepsIntoAnotherUnit() {
		double feetToMeters = 0.3048;
		// Steps of 100 in the scale's own unit, feet, multiplied by the factor into metres: 0 to
		// 6000 by 100 gives 61 ticks, and tick 10 is 1000 ft, which is 304.8 m.
		StepScale ascent = new StepScale(0, 6000, 100, feetToMeters);

		assertEquals(61, ascent.getTickCount());
		assertEquals(304.8, ascent.getValue(10), 1e-9);
		assertEquals(10, ascent.getIndex(304.8));
		assertEquals(6000 * feetToMeters, ascent.getMaxValue(), 1e-9);
	}
}
