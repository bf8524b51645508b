/*
 * Keeps two preference values, a reviewed flag and the time of the last prompt, and derives from
 * them whether to prompt again. Callers ask shouldRequestReview, show the prompt and then call
 * onReviewRequested, and call markReviewed once the user has reviewed.
 */
package com.zendelix.framework.util;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import java.util.concurrent.TimeUnit;

/**
 * Decides when to ask the user to rate the app: never again once reviewed, otherwise when the last
 * request lies at least {@link #REQUEST_INTERVAL_DAYS} days back (or there was none).
 */
public class ReviewPrompter extends BasePreferences {

    static final int REQUEST_INTERVAL_DAYS = 30;

    private static final String KEY_REVIEWED = "review_done";
    private static final String KEY_LAST_REQUEST = "review_last_request_time";

    public ReviewPrompter(Context context) {
        super(context, "REVIEW_PROMPT_PREFERENCES");
    }

    public boolean shouldRequestReview() {
        if (getBoolean(KEY_REVIEWED, false)) {
            return false;
        }
        // Zero means no prompt has been recorded yet.
        long lastRequest = getLong(KEY_LAST_REQUEST, 0L);
        // If prompted at time T, this returns false until T plus 2,592,000,000 ms (30 days). A
        // clock set back before T gives a negative difference and so false.
        return lastRequest == 0L
                || System.currentTimeMillis() - lastRequest >= TimeUnit.DAYS.toMillis(REQUEST_INTERVAL_DAYS);
    }

    /**
     * Records that the prompt was shown now.
     */
    public void onReviewRequested() {
        // Until this is called after a prompt, shouldRequestReview keeps returning true.
        putLong(KEY_LAST_REQUEST, System.currentTimeMillis());
    }

    public void markReviewed() {
        // No method here clears the flag, so prompting stops for good.
        putBoolean(KEY_REVIEWED, true);
    }
}
