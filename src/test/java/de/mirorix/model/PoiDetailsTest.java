/*
 * Robolectric tests of PoiDetails. A copy made with the copy constructor and then edited must
 * compare as different without changing the original. The difficulty filter must match when the
 * chosen activity offers difficulties.
 */
package de.mirorix.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.activity.ActivitySelection;
import de.mirorix.objects.Property;

/**
 * A tour's attributes as the planner keeps them: a copy to edit, compared with the original, and
 * the filters offered for the chosen activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailsTest {

	@Test
	public void anEditedCopyDiffersFromItsOriginal() {
		PoiDetails original = new PoiDetails();
		PoiDetails copy = new PoiDetails(original);
		copy.setSeasonMonths(new ArrayList<>(Arrays.asList(5, 6)));

		assertTrue(copy.isDifferent(original));
		// The original's flag for month 5 stays false, showing that setSeasonMonths on the copy
		// does not reach the original's season data.
		assertFalse(original.getSeasonFlags()[5]);
	}

	@Test
	public void theDifficultyFilterFollowsTheActivitysDifficulties() {
		Property easy = new Property("easy", "leicht");
		// One root property with a single child that holds the "easy" difficulty; the selection's
		// other three parts are null.
		Property difficulties = new Property(Collections.singletonList(new Property(Collections.singletonList(easy))));
		ActivitySelection withDifficultiesOnly = new ActivitySelection(null, null, difficulties, null);

		assertTrue(new PoiDetails().matchesDifficultyFilter(RuntimeEnvironment.getApplication(), withDifficultiesOnly));
	}
}
