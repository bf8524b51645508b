/*
 * Builds the review prompt activity fresh in each test, clicks one of its two buttons and checks
 * three things: what was started, that the activity is finishing, and what a new ReviewPrompter on
 * the same context answers afterwards. Both paths must leave shouldRequestReview false, for the
 * different reasons given in the class comment.
 */
package de.mirorix.activities;

import android.content.Intent;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ReviewPrompter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review prompt: "rate" opens the app's store page, and the app asks no more after that;
 * "not now" only closes the prompt, which comes back after its interval.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReviewRequestActivityTest {

	@Test
	public void rateOpensTheStoreAndEndsTheRequests() {
		AppReviewRequestActivity prompt = Robolectric.buildActivity(AppReviewRequestActivity.class).setup().get();

		prompt.findViewById(R.id.btn_rate).performClick();

		Intent store = shadowOf(prompt).getNextStartedActivity();
		// Built from getPackageName, so the check holds for whatever package the app runs under.
		assertEquals("market://details?id=" + prompt.getPackageName(), store.getDataString());
		assertTrue(prompt.isFinishing());
		// A new ReviewPrompter is made here, so its answer comes from state kept beyond the
		// instance the activity used.
		assertFalse(new ReviewPrompter(prompt).shouldRequestReview());
	}

	@Test
	public void notNowOnlyCloses() {
		AppReviewRequestActivity prompt = Robolectric.buildActivity(AppReviewRequestActivity.class).setup().get();

		prompt.findViewById(R.id.btn_not_now).performClick();

		// null: no activity was started at all.
		assertEquals(null, shadowOf(prompt).getNextStartedActivity());
		assertTrue(prompt.isFinishing());
		// asked just now: not again before the interval has passed
		assertFalse(new ReviewPrompter(prompt).shouldRequestReview());
	}
}
