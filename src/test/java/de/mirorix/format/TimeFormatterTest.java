/*
 * Checks TimeFormatter.formatRange, whose second argument is the minutes shown and whose first is
 * the reference value at the top of the scale.
 */
package de.mirorix.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

	/**
	 * The tour filter dialog's duration labels: a value at the top of the scale is marked with a
	 * plus, one below it is not.
	 */
	@Test
	public void rangeTextMarksValuesAtOrAboveTheReference() {
		TimeFormatter formatter = TimeFormatter.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("10:00+ h", formatter.formatRange(600, 600));
		// Here 90 minutes reads as 1:30 and stays below the reference 601, so no plus is added; in
		// the line above, 600 reaches 600.
		assertEquals("1:30 h", formatter.formatRange(601, 90));
	}
}
